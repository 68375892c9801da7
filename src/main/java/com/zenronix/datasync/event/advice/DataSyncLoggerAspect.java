/*
 * Wraps methods in impl packages under com.zenronix.dyc.busicommon and, once the call returns,
 * hands the events cached for that call's trace to EventMsgSenderService. Before proceeding it
 * writes a newly generated traceId, built from the cache prefix, the connector and a random
 * 32-character hex id, into the first qualifying argument, so code that later receives that
 * argument carries the id. After the call the cached event JSON under that id is read and passed
 * on, even when it is empty.
 */
package com.zenronix.datasync.event.advice;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.DataSyncConstant;
import com.zenronix.datasync.event.handler.EventMsgSenderService;
import com.zenronix.dyc.base.bo.BaseAppRspBo;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 所有BusinessService执行的切面
 *
 */
@Aspect
@Component
@Order(10)
public class DataSyncLoggerAspect {

    private static final Logger log = LoggerFactory.getLogger(DataSyncLoggerAspect.class);

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private EventMsgSenderService eventMsgSenderService;


    public DataSyncLoggerAspect() {
        log.info("DataSyncLoggerAspect初始化");
    }

    /**
     * Matches any method of any type in a package named impl directly below a busicommon
     * subpackage, or in the subpackages of impl.
     */
    @Pointcut("(execution(* com.zenronix.dyc.busicommon.*.impl..*(..))) ")
    public void pointCut() {
    }

    /**
     * 打印BusinessService请求参数和响应参数
     */
    @Around("pointCut()")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        // Stays as initialised unless an argument qualifies below; the cache lookup and sendMsg
        // use it either way.
        String traceId="";
        Object[] args = pjp.getArgs();
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        // 方法的描述
        Method method = methodSignature.getMethod();
        String className = method.getDeclaringClass().getName();
        String methodName = method.getName();
        String classPath = className + "." + methodName;
        log.info("数据同步组件，应用层类路径为：" + classPath);

        if (null != args && args.length > 0) {
            for (Object arg : args) {
                if (DataSyncAppEventByPointCutAdvice.fieldIsNull(arg, "traceId")) {
                    // Only a null traceId is replaced, and the loop stops after the first argument
                    // changed, so at most one argument gets an id such as mqEvent- followed by 32
                    // hex characters.
                    if (Objects.isNull(BeanUtil.getFieldValue(arg, "traceId"))){
                        traceId=DataSyncConstant.CACHE_PREFIX+DataSyncConstant.CONNECTOR_SYMBOL+UUID.randomUUID().toString().replace("-","");
                        log.info("数据同步组件，应用层生成traceId:"+traceId);
                        BeanUtil.setFieldValue(arg, "traceId", traceId);
                        break;
                    }
                }
            }

        }
        // 获取traceId
        log.info("数据同步组件，应用层traceId为:"+traceId);
        // 处理入参
        log.info("数据同步组件，应用层入参为："+ JSON.toJSONString(args));
        BaseAppRspBo rspObj = null;
        try {
            // The intercepted method must return a BaseAppRspBo; on any Throwable nothing is sent
            // and the Throwable is rethrown.
            rspObj = (BaseAppRspBo) pjp.proceed();
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
        log.info("数据同步组件，应用层出参为："+JSON.toJSONString(rspObj));
        // 取缓存
        String eventsList =(String) cacheClient.get(traceId);
        log.info("数据同步组件，应用层从redis获取事件执行出参(traceId="+traceId+"):"+eventsList);
        // An empty traceId or event list is only logged; sendMsg is still called with the same
        // values.
        if (ObjectUtil.isEmpty(traceId)) {
            log.info("数据同步组件，traceId为空，类路径为："+classPath);
        }
        if (ObjectUtil.isEmpty(eventsList)) {
            log.info("数据同步组件，redis获取事件执行出参为空，类路径为："+classPath);
        }
        eventMsgSenderService.sendMsg(traceId,eventsList);
        return rspObj;
    }

}

/*
 * Intercepts domain-layer calls and records, per trace, which configured events fired and with
 * what values. After the wrapped method returns, the non-null fields of every argument and then of
 * the response are flattened into one name-to-value map. The traceId found among the argument
 * fields, or a new random one, keys a cache entry holding a JSON array of events. Event
 * definitions are looked up in the cache under the class and method name, and each listed
 * parameter name is filled from the flattened map. The new events are appended to any already
 * cached for the trace and the list is written back, so several intercepted calls in one trace
 * accumulate.
 */
package com.zenronix.datasync.event.advice;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.CacheEvent;
import com.zenronix.datasync.event.bo.DataSyncConstant;
import com.zenronix.dyc.base.bo.BaseRspBo;
import com.zenronix.dyc.base.events.Event;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域层感知事件
 *
 */
public class DataSyncDomainEventByPointCutAdvice implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(DataSyncDomainEventByPointCutAdvice.class);


    /**
     * Shared store for both the event definitions and the per-trace event lists; supplied through
     * the constructor.
     */
    private CacheClient cacheClient;

    public DataSyncDomainEventByPointCutAdvice(CacheClient cacheClient) {
        this.cacheClient = cacheClient;
    }



    /**
     * The wrapped call runs first, so nothing is cached when it throws; an Exception is logged and
     * rethrown unchanged. The intercepted method must return a BaseRspBo or the cast fails.
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        String className = method.getDeclaringClass().getName();
        String methodName = method.getName();
        String classPath = className + "." + methodName;
        log.info("数据同步组件，领域层：类路径为：" + classPath);
        Map<String, Object> fieldValueMap = new HashMap<>(16);
        // 执行结果
        BaseRspBo rspObj = null;
        try {
            rspObj = (BaseRspBo) invocation.proceed();
        } catch (Exception e) {
            log.error("数据同步组件，领域层执行异常：" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        // 处理、分析入参
        dealInArgument(invocation.getArguments(), fieldValueMap);
        log.info("数据同步组件，领域层：入参加入map：{}", JSON.toJSONString(fieldValueMap));
        // Only argument fields are in the map at this point, so the traceId is never taken from
        // the response.
        String traceId = (String) fieldValueMap.get("traceId");
        log.info("数据同步组件，领域层：获取traceId为：" + traceId);
        // Without a traceId a random 32-character hex id is made, so the events are stored under a
        // fresh key.
        if (ObjectUtil.isEmpty(traceId)) {
            traceId = UUID.randomUUID().toString().replace("-", "");
        }
        // 取缓存
        String eventsList = (String) cacheClient.get(traceId);
        List<Event> traceEventList;
        // A missing entry starts an empty list; an existing one is parsed so earlier events of the
        // same trace are kept.
        if (eventsList != null) {
            traceEventList = JSONArray.parseArray(eventsList, Event.class);
        } else {
            traceEventList = new ArrayList<>();
        }
        // 处理，分析出参
        dealObject(rspObj, fieldValueMap);
        List<CacheEvent> cacheEvents = getMethodCacheEvent(invocation);
        log.info("traceId:" + traceId + " 领域层切面拦截器: 获取事件配置为,{}", JSON.toJSONString(cacheEvents));
        //根据事件的入参 获取参数的值
        List<Event> events = dealMethodEventParam(cacheEvents, fieldValueMap);
        log.info("traceId:" + traceId + " 领域层切面拦截器: 类路径为：" + classPath + ",事件为,{}", JSON.toJSONString(events));

        log.info("traceId:" + traceId + " 数据同步组件，领域层：放入redis对象为：" + JSON.toJSONString(events));
        traceEventList.addAll(events);
        //放入缓存
        cacheClient.set(traceId, JSON.toJSONString(traceEventList), 3600);
        return rspObj;
    }

    /**
     * 根据方法类路径和方法名称，获取缓存配置的事件
     *
     * @param invocation
     * @return
     */
    private List<CacheEvent> getMethodCacheEvent(MethodInvocation invocation) {
        // The definition key joins class and method with the connector, e.g.
        // com.x.OrderService-create; a blank or missing entry yields an empty list, so no events
        // are added.
        StringBuilder builder = new StringBuilder();
        Method method = invocation.getMethod();
        String className = method.getDeclaringClass().getName();
        String methodName = method.getName();
        builder.append(className)
                .append(DataSyncConstant.CONNECTOR_SYMBOL)
                .append(methodName);
        String eventJson = (String) cacheClient.get(builder.toString());
        if (ObjectUtil.isNotEmpty(eventJson)) {
            return JSONArray.parseArray(eventJson, CacheEvent.class);
        }
        return new ArrayList<>();
    }

    /**
     * 根据事件需要的参数，获取参数值
     *
     * @param cacheEvents
     * @param fieldValueMap
     * @return
     */
    private List<Event> dealMethodEventParam(List<CacheEvent> cacheEvents, Map<String, Object> fieldValueMap) {
        List<Event> rspEventList = new ArrayList<>();
        // One Event per definition, in definition order; a parameter name absent from the
        // flattened map is still put into paramMap, with a null value.
        cacheEvents.forEach((cacheEvent) -> {
            Event event = new Event();
            event.setCode(cacheEvent.getEventCode());
            event.setModel(cacheEvent.getModule());
            Map<String, Object> valueMap = new HashMap<>(16);
            List<String> params = cacheEvent.getParams();
            params.forEach((field) -> {
                Object value = fieldValueMap.get(field);
                valueMap.put(field, value);
            });
            event.setParamMap(valueMap);
            rspEventList.add(event);
        });
        return rspEventList;
    }

    /**
     * 处理入参
     */
    private void dealInArgument(Object[] arguments, Map<String, Object> map) throws Throwable {
        if (arguments != null) {
            for (Object arg : arguments) {
                dealObject(arg, map);
            }
        }
    }

    /**
     * 将对象的非空字段值放入map
     *
     * @param dealObject
     * @param fieldValueMap
     * @throws Throwable
     */
    private void dealObject(Object dealObject, Map<String, Object> fieldValueMap) throws Throwable {
        if (dealObject == null) {
            return;
        }
        // Fields of the concrete class come before those of its superclasses, so when both declare
        // the same name with non-null values the superclass value is written last and kept. Static
        // fields are included as well.
        List<Field> fields = getAllField(dealObject.getClass());
        for (Field f : fields) {
            f.setAccessible(true);
            String fieldName = f.getName();
            // Null values are skipped, so they never erase a value put by an earlier argument.
            if (null != f.get(dealObject)) {
                Object fieldValue = f.get(dealObject);
                fieldValueMap.put(fieldName, fieldValue);
            }
        }
    }

    /**
     * 获取全部字段
     */
    private static List<Field> getAllField(Class clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up to Object, whose superclass is null and ends the loop.
        while (clazz != null) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

}

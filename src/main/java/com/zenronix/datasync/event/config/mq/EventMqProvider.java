/*
 * Publishes ChannelEvent objects as fastjson strings through the "eventProvider"
 * ProxyMessageProducer. The two-argument provideMessage sends to the topic from
 * DataSyncEventProperties. provideDeadMessage reuses the three-argument overload, which sends to
 * whatever topic it is given, with the topic from DataSyncEventDeadMqProperties. Every path turns
 * a send exception into a ZTBusinessException with a fixed message.
 */
package com.zenronix.datasync.event.config.mq;

import com.alibaba.fastjson.JSONObject;
import com.ohaotian.plugin.base.exception.ZTBusinessException;
import com.ohaotian.plugin.mq.proxy.ProxyMessage;
import com.ohaotian.plugin.mq.proxy.ProxyMessageProducer;
import com.ohaotian.plugin.mq.proxy.ProxySendResult;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.datasync.event.properties.DataSyncEventDeadMqProperties;
import com.zenronix.datasync.event.properties.DataSyncEventProperties;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 事件Mq投递
 */
@Component
public class EventMqProvider {
    private static final Logger log = LoggerFactory.getLogger(EventMqProvider.class);

    @Resource(name = "eventProvider")
    private ProxyMessageProducer proxyMessageProducer;

    @Autowired
    private DataSyncEventProperties eventProperties;

    @Autowired
    private DataSyncEventDeadMqProperties deadMqProperties;

    /**
     *  事件发送到死信Topic
     */
    public ProxySendResult provideDeadMessage(String module, ChannelEvent channelEvent) {
        // Because it goes through the three-argument overload, dead-letter sends log only at debug
        // level and write nothing at error level when a send fails.
        return provideMessage(deadMqProperties.getTopic(), module, channelEvent);
    }

    /**
     * 事件发送
     */
    public ProxySendResult provideMessage(String module, ChannelEvent channelEvent) {
        log.info("init send message is ："+ JSONObject.toJSONString(channelEvent));
        try {
            // The module argument becomes the second ProxyMessage field beside the configured main
            // topic, and the payload is the same JSON that was just logged.
            ProxySendResult sendResult = proxyMessageProducer.send(
                    new ProxyMessage(eventProperties.getTopic(), module, JSONObject.toJSONString(channelEvent)));
            log.info("app event send message success !");
            return sendResult;
        } catch (Exception e) {
            log.error("事件发送消息异常,{}",e.getMessage());
            // The error is logged and printed before it is rethrown, so a caller that swallows the
            // ZTBusinessException still leaves a trace of the cause.
            e.printStackTrace();
            throw new ZTBusinessException("app event  send message failed！");
        }
    }

    /**
     *  事件发送到指定Topic
     */
    public ProxySendResult provideMessage(String topic, String module, ChannelEvent channelEvent) {
        if (log.isDebugEnabled()){
            log.debug("init send message is ："+ JSONObject.toJSONString(channelEvent));
        }
        try {
            ProxySendResult sendResult = proxyMessageProducer.send(
                    new ProxyMessage(topic, module, JSONObject.toJSONString(channelEvent)));
            if (log.isDebugEnabled()){
                log.debug("app event send message success !");
            }
            return sendResult;
        } catch (Exception e) {
            // Any send failure reaches the caller as this ZTBusinessException, and this overload
            // logs nothing before throwing it.
            throw new ZTBusinessException("app event  send message failed！");
        }
    }
}

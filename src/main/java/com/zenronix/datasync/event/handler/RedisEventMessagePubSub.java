/*
 * Handles each channel message by splitting one traced event batch into per-model batches, caching
 * each batch and forwarding it to MQ through EventMqProvider.
 */
package com.zenronix.datasync.event.handler;

import com.alibaba.fastjson.JSON;
import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.datasync.event.bo.DataSyncConstant;
import com.zenronix.datasync.event.config.mq.EventMqProvider;
import com.zenronix.dyc.base.events.Event;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPubSub;

/**
 * 业务事件消费者、处理方法
 *
 */
@Component
public class RedisEventMessagePubSub extends JedisPubSub {

    private static final Logger log = LoggerFactory.getLogger(RedisEventMessagePubSub.class);

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private EventMqProvider eventMqProvider;

    /**
     * 处理订阅消息
     *
     * @param channel 消息类型
     * @param message 消息内容
     */
    @Override
    public void onMessage(String channel, String message) {
        try {
            // 1. 获取EventList
            ChannelEvent channelEvent = JSON.parseObject(message,ChannelEvent.class);
            // 2. 将事件列表以domain分组
            Map<String, List<Event>> eventGroupMap = channelEvent.getTraceEventList().stream().collect(Collectors.groupingBy(Event::getModel));
            // 3. 计算分组事件key 分类存储到Redis、并组装MQ消息 发送mq
            eventGroupMap.forEach((key,value) -> {
                StringBuilder sb = new StringBuilder();
                // The key is CACHE_PREFIX, separator, model, separator, trace id. For models a, b,
                // a under trace T, this makes two keys, with a holding two events and b one.
                sb.append(DataSyncConstant.CACHE_PREFIX).append(DataSyncConstant.CONNECTOR_SYMBOL).append(key).append(DataSyncConstant.CONNECTOR_SYMBOL).append(channelEvent.getTraceId());
                cacheClient.set(sb.toString(),value);
                ChannelEvent mqMessage = new ChannelEvent();
                // The MQ message carries the cache key instead of the original trace id, and the
                // model is its module.
                mqMessage.setTraceId(sb.toString());
                mqMessage.setTraceEventList(value);
                eventMqProvider.provideMessage(key,mqMessage);
            });
        } catch (Exception e) {
            log.error("业务事件处理异常：{}", e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Publishes the events recorded under one trace to a Redis pub/sub channel, then deletes that
 * trace's key from the cache.
 */
package com.zenronix.datasync.event.handler;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.datasync.event.bo.DataSyncConstant;
import com.zenronix.dyc.base.events.Event;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * 事件发布到Redis频道
 *
 */
@Component
public class EventMsgSenderService {

    @Autowired
    private CacheClient cacheClient;

    public void sendMsg(String traceId, String eventsList) {
        // Null or empty list text returns early, so nothing is published and the key stays.
        if (ObjectUtil.isEmpty(eventsList)) {
            return;
        }
        ChannelEvent channelEvent = new ChannelEvent();
        channelEvent.setTraceId(traceId);
        channelEvent.setTraceEventList(JSON.parseArray(eventsList, Event.class));
        // try-with-resources returns the pooled connection; if publish throws, the delete below
        // never runs and the key remains for a later attempt.
        try (Jedis jedis = cacheClient.getJedisPool().getResource()) {
            jedis.publish(DataSyncConstant.CHANNEL_ID, JSON.toJSONString(channelEvent));
        }
        cacheClient.delete(traceId);
    }
}

/*
 * Tests EventMqProvider in a minimal Spring context that binds the two property classes and
 * registers a ProxyMessageProducer named eventProvider over a given JedisPool. One test checks
 * that a dead message ends up, read back as a Redis list, under the configured dead topic, with
 * the module as tag and the ChannelEvent as JSON content. The other points the producer at a port
 * where nothing listens and expects both send methods to raise ZTBusinessException.
 */
package com.zenronix.datasync.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ohaotian.plugin.base.exception.ZTBusinessException;
import com.ohaotian.plugin.mq.proxy.ProxyMessageProducer;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.datasync.event.config.mq.EventMqProvider;
import com.zenronix.datasync.event.properties.DataSyncEventDeadMqProperties;
import com.zenronix.datasync.event.properties.DataSyncEventProperties;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * EventMqProvider as a Spring bean, against the real Redis (the event topic itself is sent to in ExampleHostTest).
 */
class EventMqProviderTest {

    /**
     * Host and port come from the redis.host and redis.port system properties, falling back to the
     * local machine and 6379.
     */
    static final JedisPool POOL = new JedisPool(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379));

    @EnableConfigurationProperties({DataSyncEventProperties.class, DataSyncEventDeadMqProperties.class})
    @Import(EventMqProvider.class)
    static class Config {
    }

    /**
     * Each call builds a fresh runner, so the two tests never share a context, and the producer
     * bean takes the pool passed in.
     */
    private ApplicationContextRunner withProducer(JedisPool pool) {
        return new ApplicationContextRunner().withUserConfiguration(Config.class)
                .withPropertyValues("datasync.event.topic=testEventTopic", "datasync.event.dead-mq.topic=testDeadTopic")
                .withBean("eventProvider", ProxyMessageProducer.class, () -> new ProxyMessageProducer(pool));
    }

    @Test
    void deadMessageGoesToDeadTopic() {
        withProducer(POOL).run(context -> {
            ChannelEvent channelEvent = new ChannelEvent();
            channelEvent.setTraceId("mqEvent-stock-t1");
            context.getBean(EventMqProvider.class).provideDeadMessage("stock", channelEvent);
            try (Jedis jedis = POOL.getResource()) {
                // The whole list is read, from index 0 to -1, and deleted before asserting, so a
                // failed assertion leaves nothing behind for the next run.
                List<String> dead = jedis.lrange("testDeadTopic", 0, -1);
                jedis.del("testDeadTopic");
                assertEquals(1, dead.size());
                JSONObject message = JSON.parseObject(dead.get(0));
                assertEquals("stock", message.getString("tag"));
                // The content field holds the event as JSON text, so it is parsed a second time to
                // reach the trace id.
                assertEquals("mqEvent-stock-t1", JSON.parseObject(message.getString("content"), ChannelEvent.class).getTraceId());
            }
        });
    }

    @Test
    void failedSendGivesBusinessException() {
        // Port 1 is expected to refuse connections, so every send fails and both methods must
        // report it as the business exception.
        withProducer(new JedisPool("127.0.0.1", 1)).run(context -> {
            EventMqProvider provider = context.getBean(EventMqProvider.class);
            assertThrows(ZTBusinessException.class, () -> provider.provideMessage("order", new ChannelEvent()));
            assertThrows(ZTBusinessException.class, () -> provider.provideDeadMessage("order", new ChannelEvent()));
        });
    }
}

package com.zenronix.datasync.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ohaotian.plugin.base.exception.ZTBusinessException;
import com.ohaotian.plugin.cache.CacheClient;
import com.ohaotian.plugin.mq.proxy.ProxyMessageProducer;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.datasync.event.config.mq.EventMqProvider;
import com.zenronix.datasync.event.handler.EventMsgSenderService;
import com.zenronix.datasync.event.properties.DataSyncEventDeadMqProperties;
import com.zenronix.datasync.event.properties.DataSyncEventProperties;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * EventMqProvider and EventMsgSenderService as Spring beans, against the real Redis.
 */
class EventSendTest {

    static final JedisPool POOL = new JedisPool(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379));

    static final String EVENTS = "[{\"code\":\"orderCreated\",\"model\":\"order\",\"paramMap\":{\"orderId\":7}}]";

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Config.class)
            .withPropertyValues("datasync.event.topic=testEventTopic", "datasync.event.dead-mq.topic=testDeadTopic");

    @EnableConfigurationProperties({DataSyncEventProperties.class, DataSyncEventDeadMqProperties.class})
    @Import({EventMqProvider.class, EventMsgSenderService.class})
    static class Config {
        @Bean
        CacheClient cacheClient() {
            return new CacheClient(POOL);
        }
    }

    @AfterEach
    void clean() {
        try (Jedis jedis = POOL.getResource()) {
            jedis.del("testEventTopic", "testDeadTopic", "mqEvent-test");
        }
    }

    private ApplicationContextRunner withProducer(JedisPool pool) {
        return runner.withBean("eventProvider", ProxyMessageProducer.class, () -> new ProxyMessageProducer(pool));
    }

    @Test
    void providesToEventAndDeadTopics() {
        withProducer(POOL).run(context -> {
            EventMqProvider provider = context.getBean(EventMqProvider.class);
            ChannelEvent channelEvent = new ChannelEvent();
            channelEvent.setTraceId("mqEvent-order-t1");
            provider.provideMessage("order", channelEvent);
            provider.provideDeadMessage("stock", channelEvent);
            try (Jedis jedis = POOL.getResource()) {
                List<String> sent = jedis.lrange("testEventTopic", 0, -1);
                assertEquals(1, sent.size());
                JSONObject message = JSON.parseObject(sent.get(0));
                assertEquals("order", message.getString("tag"));
                assertEquals("mqEvent-order-t1", JSON.parseObject(message.getString("content"), ChannelEvent.class).getTraceId());
                List<String> dead = jedis.lrange("testDeadTopic", 0, -1);
                assertEquals(1, dead.size());
                assertEquals("stock", JSON.parseObject(dead.get(0)).getString("tag"));
            }
        });
    }

    @Test
    void failedSendGivesBusinessException() {
        withProducer(new JedisPool("127.0.0.1", 1)).run(context -> {
            EventMqProvider provider = context.getBean(EventMqProvider.class);
            assertThrows(ZTBusinessException.class, () -> provider.provideMessage("order", new ChannelEvent()));
            assertThrows(ZTBusinessException.class, () -> provider.provideDeadMessage("order", new ChannelEvent()));
        });
    }

    @Test
    void sendMsgPublishesNonEmptyEventsAndRemovesTrace() {
        withProducer(POOL).run(context -> {
            BlockingQueue<String> received = new LinkedBlockingQueue<>();
            JedisPubSub subscriber = new JedisPubSub() {
                @Override
                public void onMessage(String channel, String message) {
                    received.add(message);
                }
            };
            new Thread(() -> {
                try (Jedis jedis = POOL.getResource()) {
                    jedis.subscribe(subscriber, "eventChannel");
                }
            }).start();
            while (!subscriber.isSubscribed()) {
                Thread.sleep(20);
            }
            try (Jedis jedis = POOL.getResource()) {
                jedis.set("mqEvent-test", EVENTS);
                EventMsgSenderService sender = context.getBean(EventMsgSenderService.class);
                sender.sendMsg("", null);
                sender.sendMsg("mqEvent-test", EVENTS);
                ChannelEvent channelEvent = JSON.parseObject(received.poll(10, TimeUnit.SECONDS), ChannelEvent.class);
                subscriber.unsubscribe();
                assertEquals("mqEvent-test", channelEvent.getTraceId());
                assertEquals(JSON.parseArray(EVENTS), JSON.toJSON(channelEvent.getTraceEventList()));
                assertFalse(jedis.exists("mqEvent-test"));
            }
        });
    }
}

/*
 * Starts the example host once for all tests and drives orders through it, checking what reaches
 * the event topic, which is read as a Redis list, and which trace keys remain. Startup waits until
 * one client subscribes to eventChannel, then stores under CONFIG_KEY a config that declares two
 * events, one per module, for createOrder. After each test, messages on the topic and mqEvent-
 * keys are deleted; the config key and the connection last until all tests end.
 */
package com.zenronix.dyc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronix.datasync.event.bo.ChannelEvent;
import com.zenronix.dyc.base.events.Event;
import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl;
import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl.OrderReqBo;
import com.zenronix.dyc.domain.OrderDomainService;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.args.ClientType;
import redis.clients.jedis.params.ClientKillParams;

/**
 * The whole flow through the example host, as the starter joins it, against the real Redis.
 */
class ExampleHostTest {

    /**
     * Key made of the domain class name and the method name; the test expectations tie its event
     * list to OrderDomainService.createOrder.
     */
    static final String CONFIG_KEY = "com.zenronix.dyc.domain.OrderDomainService-createOrder";

    static final String TOPIC = "dataSyncEventTopic";

    static ConfigurableApplicationContext context;

    static Jedis jedis;

    /**
     * server.port=0 lets the host take a free port, and a cron in a year far ahead keeps the
     * compensation job from firing on its own; the start is capped at sixty seconds.
     */
    @BeforeAll
    static void start() throws Exception {
        // the host's start returns while the starter's subscriber listens on its own thread
        context = CompletableFuture.supplyAsync(() -> SpringApplication.run(ExampleApplication.class,
                "--server.port=0", "--datasync.event.cron=0 0 0 1 1 ? 2099")).get(60, TimeUnit.SECONDS);
        jedis = context.getBean(JedisPool.class).getResource();
        // Blocks until exactly one subscriber is on eventChannel, or about ten seconds pass; Redis
        // pub/sub keeps no messages, so publishing before that could lose events.
        await(() -> "1".equals(jedis.pubsubNumSub("eventChannel").get("eventChannel")));
        // Two events in different modules, each naming the fields to capture: orderNo and orderId
        // for order, orderNo and amount for stock.
        jedis.set(CONFIG_KEY, "[{\"eventCode\":\"orderCreated\",\"module\":\"order\",\"params\":[\"orderNo\",\"orderId\"]},"
                + "{\"eventCode\":\"stockLocked\",\"module\":\"stock\",\"params\":[\"orderNo\",\"amount\"]}]");
    }

    @AfterEach
    void clean() {
        jedis.del(TOPIC);
        // Every trace key carries the mqEvent- prefix, so this pattern removes all trace keys a
        // test left behind.
        jedis.keys("mqEvent-*").forEach(jedis::del);
    }

    @AfterAll
    static void stop() {
        jedis.del(CONFIG_KEY);
        jedis.close();
        context.close();
    }

    /**
     * Polls every 20 ms, up to 500 times or about ten seconds, and returns quietly on timeout, so
     * the caller's next assertion is what reports a failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    static OrderReqBo order(String traceId) {
        OrderReqBo reqBo = new OrderReqBo();
        reqBo.setTraceId(traceId);
        reqBo.setOrderNo("A100");
        reqBo.setAmount(3);
        // The request is returned so the caller can read the trace id that the call filled in when
        // it was null.
        context.getBean(OrderCreateServiceImpl.class).createOrder(reqBo);
        return reqBo;
    }

    @Test
    void outermostCallSendsOneMessagePerModule() throws Exception {
        // With no trace id the call counts as outermost and is given an id starting with mqEvent-.
        String traceId = order(null).getTraceId();
        assertTrue(traceId.startsWith("mqEvent-"));
        await(() -> jedis.llen(TOPIC) >= 2);
        List<String> sent = jedis.lrange(TOPIC, 0, -1);
        assertEquals(2, sent.size());
        for (String text : sent) {
            JSONObject message = JSON.parseObject(text);
            String module = message.getString("tag");
            ChannelEvent channelEvent = JSON.parseObject(message.getString("content"), ChannelEvent.class);
            // Each module's message has its own trace id: mqEvent-, the module, a dash, then the
            // outer id; for outer id mqEvent-x and module order this gives
            // mqEvent-order-mqEvent-x.
            assertEquals("mqEvent-" + module + "-" + traceId, channelEvent.getTraceId());
            assertEquals(1, channelEvent.getTraceEventList().size());
            Event event = channelEvent.getTraceEventList().get(0);
            assertEquals(module, event.getModel());
            // orderId comes from the domain result ORD-A100 and amount from the request, so the
            // captured fields draw on both.
            assertEquals(JSON.parseObject(module.equals("order") ? "{\"orderNo\":\"A100\",\"orderId\":\"ORD-A100\"}"
                    : "{\"orderNo\":\"A100\",\"amount\":3}"), new JSONObject(event.getParamMap()));
            // The per-module key still holds the same event list after sending, while the outer
            // trace key is gone.
            assertEquals(channelEvent.getTraceEventList(), JSON.parseArray(jedis.get(channelEvent.getTraceId()), Event.class));
        }
        assertFalse(jedis.exists(traceId));
    }

    @Test
    void subscriberOutlivesDroppedConnectionAndFailedMessage() throws Exception {
        // Killing every pub/sub client drops the subscriber's connection, and the wait below shows
        // it subscribed again; the message with no module must then not stop it from handling the
        // next order.
        jedis.clientKill(ClientKillParams.clientKillParams().type(ClientType.PUBSUB));
        await(() -> "1".equals(jedis.pubsubNumSub("eventChannel").get("eventChannel")));
        jedis.publish("eventChannel", "{\"traceId\":\"bad\",\"traceEventList\":[{\"code\":\"noModule\"}]}");
        outermostCallSendsOneMessagePerModule();
    }

    @Test
    void domainMethodWithNullArgumentAndNoResult() {
        // Passes only if a null argument and a void result raise nothing.
        context.getBean(OrderDomainService.class).cancelOrder(null);
    }

    @Test
    void nestedCallLeavesEventsToItsCaller() {
        // A trace id that is already set marks the call as nested, so its two events are stored
        // under that key and nothing is sent to the topic.
        order("mqEvent-outer");
        assertEquals(2, JSON.parseArray(jedis.get("mqEvent-outer")).size());
        assertEquals(0, jedis.llen(TOPIC));
    }

    @Test
    void jobResendsLeftoverTrace() throws Exception {
        // A trace left in Redis with one order event and no sender.
        jedis.set("mqEvent-left", "[{\"code\":\"orderCreated\",\"model\":\"order\",\"paramMap\":{}}]");
        // Fires the job at once by its key instead of waiting for the cron.
        context.getBean(Scheduler.class).triggerJob(context.getBean(JobDetail.class).getKey());
        // Waits for both the message and the key's removal, since the two need not be seen at the
        // same moment.
        await(() -> jedis.llen(TOPIC) >= 1 && !jedis.exists("mqEvent-left"));
        List<String> sent = jedis.lrange(TOPIC, 0, -1);
        assertEquals(1, sent.size());
        assertEquals("order", JSON.parseObject(sent.get(0)).getString("tag"));
        assertFalse(jedis.exists("mqEvent-left"));
    }
}

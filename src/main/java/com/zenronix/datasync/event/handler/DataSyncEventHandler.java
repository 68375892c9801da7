/*
 * Keeps a Redis subscription to DataSyncConstant.CHANNEL_ID open on a background thread once the
 * application has started, and hands each message to RedisEventMessagePubSub. run starts the
 * thread, and doSubscribe loops while the volatile subscribing flag is set. On shutdown,
 * stopSubscribe clears the flag and then unsubscribes, so the blocked subscribe call returns and
 * the loop exits.
 */
package com.zenronix.datasync.event.handler;

import cn.hutool.core.thread.ThreadUtil;

import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.DataSyncConstant;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
@Order(1)
public class DataSyncEventHandler implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(DataSyncEventHandler.class);

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private RedisEventMessagePubSub messagePubSub;

    private volatile boolean subscribing = true;

    public void doSubscribe() {
        while (subscribing) {
            try (Jedis subJedis = cacheClient.getJedisPool().getResource()) {
                // subscribe blocks this thread until it is unsubscribed or fails, and after a
                // failure the loop retries with a new pooled connection after one second.
                subJedis.subscribe(messagePubSub, DataSyncConstant.CHANNEL_ID);
            } catch (Exception e) {
                log.error("DataSyncEventHandler订阅方法发送异常：{}", e.getMessage());
                e.printStackTrace();
                ThreadUtil.sleep(1000);
            }
        }
    }

    @PreDestroy
    public void stopSubscribe() {
        subscribing = false;
        if (messagePubSub.isSubscribed()) {
            messagePubSub.unsubscribe();
        }
    }


    @Override
    public void run(String... args) throws Exception {
        log.debug("容器启动完成，开始监听redis消息队列！！！");
        new Thread(this::doSubscribe, "dataSyncEventSubscriber").start();
    }
}

/* Stand-in for the maker's MQ producer (no broker here): appends each message, as JSON, to the Redis list named after its topic. */
package com.ohaotian.plugin.mq.proxy;

import com.alibaba.fastjson.JSON;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class ProxyMessageProducer {

    private final JedisPool jedisPool;

    public ProxyMessageProducer(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public ProxySendResult send(ProxyMessage message) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.rpush(message.getTopic(), JSON.toJSONString(message));
        }
        return new ProxySendResult();
    }
}

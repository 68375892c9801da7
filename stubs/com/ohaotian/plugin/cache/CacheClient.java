/* Stand-in for the maker's cache plug-in (not served): a small Redis client over a JedisPool. */
package com.ohaotian.plugin.cache;

import com.alibaba.fastjson.JSON;

import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class CacheClient {

    private final JedisPool jedisPool;

    public CacheClient(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public Object get(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.get(key);
        }
    }

    public void set(String key, Object value) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set(key, text(value));
        }
    }

    public void set(String key, Object value, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.setex(key, seconds, text(value));
        }
    }

    public Set<String> getkeys(String pattern) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.keys(pattern);
        }
    }

    public void delete(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.del(key);
        }
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }
}

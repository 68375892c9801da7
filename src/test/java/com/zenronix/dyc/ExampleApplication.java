/*
 * Boots a Spring Boot host that supplies the beans the data-sync starter needs: one JedisPool
 * built from redis.host and redis.port, and a CacheClient and a ProxyMessageProducer that share
 * that pool.
 */
package com.zenronix.dyc;

import com.ohaotian.plugin.cache.CacheClient;
import com.ohaotian.plugin.mq.proxy.ProxyMessageProducer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import redis.clients.jedis.JedisPool;

/**
 * Example host: the beans that a host provides to the starter.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public JedisPool jedisPool(@Value("${redis.host}") String host, @Value("${redis.port}") int port) {
        return new JedisPool(host, port);
    }

    @Bean
    public CacheClient cacheClient(JedisPool jedisPool) {
        return new CacheClient(jedisPool);
    }

    /**
     * The bean name eventProvider comes from the method name.
     */
    @Bean
    public ProxyMessageProducer eventProvider(JedisPool jedisPool) {
        return new ProxyMessageProducer(jedisPool);
    }
}

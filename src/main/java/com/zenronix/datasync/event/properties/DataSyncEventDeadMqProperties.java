package com.zenronix.datasync.event.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 死信Topic配置
 */
@Data
@ConfigurationProperties(prefix = "datasync.event.dead-mq")
public class DataSyncEventDeadMqProperties {

    /**
     * 死信Topic
     */
    private String topic;
}

package com.zenronix.datasync.event.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 事件配置
 */
@Data
@ConfigurationProperties(prefix = "datasync.event")
public class DataSyncEventProperties {

    /**
     * 事件Topic
     */
    private String topic;
}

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

    /**
     * 领域层切点表达式
     */
    private String domainPointCut;

    /**
     * 事件补偿任务cron，默认每五分钟
     */
    private String cron = "0 */5 * * * ?";
}

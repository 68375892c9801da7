package com.zenronix.datasync.event;

import com.zenronix.datasync.event.properties.DataSyncEventDeadMqProperties;
import com.zenronix.datasync.event.properties.DataSyncEventProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

/**
 * 包扫描
 */
@ComponentScan({"com.zenronix.datasync.event"})
@EnableConfigurationProperties({DataSyncEventProperties.class, DataSyncEventDeadMqProperties.class})
public class DataSyncEventStarter {
}

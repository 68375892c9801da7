/*
 * Shared string constants: a channel name, the hyphen that joins key parts, and the prefix of
 * generated trace ids.
 */
package com.zenronix.datasync.event.bo;

/**
 * 常量类
 *
 */
public class DataSyncConstant {
    public static final String CHANNEL_ID="eventChannel";

    public static final String CONNECTOR_SYMBOL="-";

    public static final String CACHE_PREFIX="mqEvent";

}

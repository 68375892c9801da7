/*
 * One configured event: its code, its module, and the parameter fields to capture.
 */
package com.zenronix.datasync.event.bo;

import java.util.List;

import lombok.Data;

/**
 * 方法配置的事件
 *
 */
@Data
public class CacheEvent {

    private String eventCode;

    private String module;

    /**
     * 事件参数名（出入参字段）
     */
    private List<String> params;
}

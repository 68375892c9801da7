/*
 * Serializable holder pairing a traceId with the list of events recorded under it; Lombok @Data
 * supplies accessors, equals, hashCode and toString.
 */
package com.zenronix.datasync.event.bo;

import com.zenronix.dyc.base.events.Event;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 缓存数据
 *
 */
@Data
public class ChannelEvent implements Serializable {

    private static final long serialVersionUID = 7786187816220484926L;

    /**
     * 追踪id
     */
    private String traceId;

    private List<Event> traceEventList;
}

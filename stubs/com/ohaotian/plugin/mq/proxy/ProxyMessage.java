/* Stand-in for the maker's MQ plug-in (not served): one message of a topic. */
package com.ohaotian.plugin.mq.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ProxyMessage {

    private String topic;

    private String tag;

    private String content;
}

/* Stand-in for the maker's MQ plug-in (not served): the result of a send; no member of it is called. */
package com.ohaotian.plugin.mq.proxy;

public class ProxySendResult {
}

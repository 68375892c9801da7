/*
 * Quartz job that looks up every cache key under the prefix RedisEventMessagePubSub writes, and
 * passes each key with its cached value to EventMsgSenderService.sendMsg.
 */
package com.zenronix.datasync.event.quartz;

import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.bo.DataSyncConstant;
import com.zenronix.datasync.event.handler.EventMsgSenderService;

import java.util.Set;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Component
public class DataSyncCacheEventJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(DataSyncCacheEventJob.class);

    @Autowired
    private EventMsgSenderService msgSenderService;

    @Autowired
    private CacheClient cacheClient;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("Event Data Sync Job. Start！,to deal app exception but domain has finish!");
        // The pattern is CACHE_PREFIX, separator and wildcard, so it matches keys built as prefix,
        // separator, model, separator, trace id.
        Set<String> keys = cacheClient.getkeys(DataSyncConstant.CACHE_PREFIX + DataSyncConstant.CONNECTOR_SYMBOL + "*");
        keys.forEach(key -> {
            log.info("QuartzJob deal event key!" + key);
            // The value is cast to String before it is sent. This method deletes no keys, and an
            // exception on any key ends the rest of this run.
            String eventsList = (String) cacheClient.get(key);
            msgSenderService.sendMsg(key,eventsList);
        });
        log.info("Event Data Sync Job. End！");
    }
}

/*
 * Wires two things from DataSyncEventProperties: an AOP advisor that applies the domain-event
 * advice to methods matched by the configured pointcut expression, and a Quartz job with a cron
 * trigger that runs the cache-event compensation job. Both beans read the properties while the
 * context starts, so domainPointCut and cron must be set to valid values by then.
 */
package com.zenronix.datasync.event.config;

import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.datasync.event.advice.DataSyncDomainEventByPointCutAdvice;
import com.zenronix.datasync.event.properties.DataSyncEventProperties;
import com.zenronix.datasync.event.quartz.DataSyncCacheEventJob;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 领域层切面与事件补偿任务配置
 */
@Configuration
public class DataSyncEventConfig {

    @Bean
    public AspectJExpressionPointcutAdvisor dataSyncDomainEventAdvisor(DataSyncEventProperties eventProperties, CacheClient cacheClient) {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        advisor.setExpression(eventProperties.getDomainPointCut());
        // The advice gets the shared CacheClient, the same client the rest of the event code uses
        // for Redis.
        advisor.setAdvice(new DataSyncDomainEventByPointCutAdvice(cacheClient));
        return advisor;
    }

    @Bean
    public JobDetail dataSyncCacheEventJobDetail() {
        // storeDurably keeps the job registered even when no trigger points at it, and the fixed
        // identity lets a caller fire the job by its key.
        return JobBuilder.newJob(DataSyncCacheEventJob.class).withIdentity("dataSyncCacheEventJob").storeDurably().build();
    }

    @Bean
    public Trigger dataSyncCacheEventTrigger(JobDetail dataSyncCacheEventJobDetail, DataSyncEventProperties eventProperties) {
        // The default cron fires at second zero of every fifth minute; the example host test
        // replaces it with a year far ahead, so there the job only runs when triggered by hand.
        return TriggerBuilder.newTrigger().forJob(dataSyncCacheEventJobDetail).withIdentity("dataSyncCacheEventTrigger")
                .withSchedule(CronScheduleBuilder.cronSchedule(eventProperties.getCron())).build();
    }
}

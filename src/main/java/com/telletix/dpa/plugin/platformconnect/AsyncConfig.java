package com.telletix.dpa.plugin.platformconnect;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Configuration class for scheduling Async jobs.
 */
@Configuration
@EnableAsync
@EnableScheduling
public class AsyncConfig {

}

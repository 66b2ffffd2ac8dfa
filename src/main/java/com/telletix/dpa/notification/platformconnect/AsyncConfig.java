package com.telletix.dpa.notification.platformconnect;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Configuration to enable annotation driven async operations and scheduling
 */
@Configuration
@EnableAsync
@EnableScheduling
public class AsyncConfig {
    // do nothing, this is just to enable the @EnableAsync and @EnableScheduling annotations
}

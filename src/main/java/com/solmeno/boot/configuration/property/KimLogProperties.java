package com.solmeno.boot.configuration.property;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Log Props: the kim.logging.* settings are read by LoggingConfigurationListener before any bean
 * exists, so this holds no member.
 *
 */
@ConfigurationProperties("kim.logging")
public class KimLogProperties {

}

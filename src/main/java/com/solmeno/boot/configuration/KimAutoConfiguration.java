/*
 * Enables binding of KimProperties and KimLogProperties. When instantiated, it writes the
 * application code, name, version and description to the debug log, each fetched by
 * PropertyUtils.getSystemProperty with a key from ApplicationConstants.
 */
package com.solmeno.boot.configuration;

import com.solmeno.boot.application.ApplicationConstants;
import com.solmeno.boot.configuration.property.KimLogProperties;
import com.solmeno.boot.configuration.property.KimProperties;
import com.solmeno.boot.util.PropertyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@EnableConfigurationProperties({KimProperties.class, KimLogProperties.class})
public class KimAutoConfiguration {

	private static final Logger log = LoggerFactory.getLogger(KimAutoConfiguration.class);

    // The lookups run on every construction, because arguments are evaluated before each call, but
    // the lines appear only when this logger is at debug level.
    public KimAutoConfiguration() {
        log.debug("=================================================");
        log.debug("Application Code: {}", PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_CODE));
        log.debug("Application Name: {}", PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_NAME));
        log.debug("Application Version: {}", PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_VERSION));
        log.debug("Application Description: {}", PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_DESCRIPTION));
        log.debug("=================================================");
    }
}

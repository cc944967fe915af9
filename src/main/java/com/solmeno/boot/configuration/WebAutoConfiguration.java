/*
 * Adjusts Boot's server, MVC and static resource property beans from the application's own
 * properties while this configuration is constructed. It is ordered before
 * DispatcherServletAutoConfiguration and MvcExtendAutoConfiguration, which read the adjusted
 * values. It fills the port, servlet display name, MVC locale and MVC date format only where they
 * are unset. It also appends an upload directory to the static resource locations.
 */
package com.solmeno.boot.configuration;

import com.solmeno.boot.application.ApplicationConstants;
import com.solmeno.boot.configuration.property.KimProperties;
import com.solmeno.boot.configuration.property.KimWebProperties;
import com.solmeno.boot.util.PropertyUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.ResourceProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.server.WebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Configuration;

/**
 * Web AutoConfiguration
 *
 */
@Configuration
@ConditionalOnWebApplication
@EnableConfigurationProperties({KimProperties.class, KimWebProperties.class, ServerProperties.class, WebMvcProperties.class, ResourceProperties.class })
@AutoConfigureBefore(DispatcherServletAutoConfiguration.class)
@AutoConfigureAfter(KimAutoConfiguration.class)
public class WebAutoConfiguration implements WebServerFactoryCustomizer {
    private static final Logger log = LoggerFactory.getLogger(WebAutoConfiguration.class);

    public WebAutoConfiguration(KimProperties kimProperties, KimWebProperties webProperties, ServerProperties serverProperties, WebMvcProperties webMvcProperties, ResourceProperties resourceProperties) {
        merge(webProperties, serverProperties);
        merge(kimProperties, webProperties, webMvcProperties);
        merge(webProperties, resourceProperties);

        log.info("Web Auto Configuration is executed ...");
    }

    // Keeps the existing locations in order and appends the upload directory last as a file:
    // location. Example: ["classpath:/static/"] with uploadPath "/data/up" becomes
    // ["classpath:/static/", "file:/data/up"]. A blank or null upload path leaves the locations
    // untouched.
    private void merge(KimWebProperties webProperties, ResourceProperties resourceProperties) {
        final String uploadPath = webProperties.getUploadPath();
        if(StringUtils.isNotBlank(uploadPath)) {
            final int length = resourceProperties.getStaticLocations().length;
            final String[] staticLocations = new String[length + 1];
            System.arraycopy(resourceProperties.getStaticLocations(), 0, staticLocations, 0, length);
            staticLocations[length] = "file:" + webProperties.getUploadPath();
            resourceProperties.setStaticLocations(staticLocations);
        }
    }

    private void merge(KimWebProperties webProperties, ServerProperties serverProperties) {
        // An explicit server.port always wins; the KimWebProperties port is only a fallback.
        if(serverProperties.getPort() == null)
            serverProperties.setPort(webProperties.getPort());

        // The display name is taken from the KIM_APPLICATION_CODE system property only when none
        // is configured; Boot's own default "application" counts as none.
        final String displayName = serverProperties.getServlet().getApplicationDisplayName();
        if(displayName == null || "application".equals(displayName)) {
            final String applicationCode = PropertyUtils.getSystemProperty(ApplicationConstants.SYSTEM_CODE);
            serverProperties.getServlet().setApplicationDisplayName(applicationCode);
        }
    }

    private void merge(KimProperties kimProperties, KimWebProperties webProperties, WebMvcProperties webMvcProperties) {
        // Both values are set only if MVC has none. The MVC date format is filled from
        // KimProperties' date-time format.
        if(webMvcProperties.getLocale() == null)
            webMvcProperties.setLocale(kimProperties.getLocale());
        if(webMvcProperties.getDateFormat() == null)
            webMvcProperties.setDateFormat(kimProperties.getDateTimeFormat());
    }

    @Override
    public void customize(WebServerFactory factory) {
    }

}

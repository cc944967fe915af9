/*
 * Checks and publishes the application's identity settings while Spring Boot prepares the
 * environment. On the environment-prepared event it requires kim.application.code. It then passes
 * code, name, description, version and error code to PropertyUtils under the ApplicationConstants
 * keys. Name and description fall back to the code, and version and error code fall back to
 * ApplicationConstants defaults. Its order sits eight below the logging listener's, so it runs
 * first and the code that listener uses as the log name has already been checked. An environment
 * holding a property source named bootstrap is left alone.
 */
package com.solmeno.boot.listener;

import com.solmeno.boot.application.ApplicationConstants;
import com.solmeno.boot.util.PropertyUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;

/**
 * Spring Boot Configuration Listener 主要用于初始化启动相关配置
 *
 */
public class ApplicationConfigurationListener implements ApplicationListener<ApplicationEvent>, Ordered {

	private static final Logger log = LoggerFactory.getLogger(ApplicationConfigurationListener.class);

	public final static String APPLICATION_CODE = "kim.application.code";

	public final static String APPLICATION_NAME = "kim.application.name";

	public final static String APPLICATION_DESCRIPTION = "kim.application.description";

	public final static String APPLICATION_VERSION = "kim.application.version";

	public final static String APPLICATION_ERROR_CODE = "kim.application.errorCode";

	// 在Log配置之前执行
	private static final int APPLICATION_LISTEN_ORDER = LoggingConfigurationListener.LOGGER_LISTEN_ORDER - 8;

	private static final String REQUIRE_TIPS_APP_CODE = "kim.application.code is required";

	public ApplicationConfigurationListener() {
		log.info("Application Config Listener is executed ...");
	}

	@Override
	public int getOrder() {
		return APPLICATION_LISTEN_ORDER;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Other events, including ApplicationStartingEvent, are ignored, because only the prepared
		// environment carries the configured properties.
		if (event instanceof ApplicationEnvironmentPreparedEvent) {
			onApplicationEnvironmentPreparedEvent((ApplicationEnvironmentPreparedEvent) event);
		}
	}

	/**
	 * 加载application配置
	 */
	private void onApplicationEnvironmentPreparedEvent(ApplicationEnvironmentPreparedEvent event) {
		ConfigurableEnvironment environment = event.getEnvironment();
		// Returns before the code check, so an environment with a bootstrap source never fails on
		// a missing code and receives none of the defaults below.
		if (null != environment.getPropertySources().get("bootstrap")) {
			return;
		}

		// Application必须配置
		if (StringUtils.isEmpty(environment.getProperty(APPLICATION_CODE))) {
			// Thrown from inside the event, this stops application startup before any context is
			// created.
			throw new IllegalStateException(REQUIRE_TIPS_APP_CODE);
		}
		PropertyUtils.setSystemProperty(environment, ApplicationConstants.SYSTEM_CODE, APPLICATION_CODE);

		// 设置Application名称 以Code为默认名称
		setProperty(environment, ApplicationConstants.SYSTEM_NAME, APPLICATION_NAME, APPLICATION_CODE);

		// 设置Application Description ； 同上
		setProperty(environment, ApplicationConstants.SYSTEM_DESCRIPTION, APPLICATION_DESCRIPTION, APPLICATION_CODE);

		// 设置Application Version
		if (StringUtils.isEmpty(environment.getProperty(APPLICATION_VERSION))) {
			// The default is written under the kim.application.version key itself, so the copy on
			// the next step has a value to take whenever the setting is absent.
			PropertyUtils.setSystemProperty(APPLICATION_VERSION, ApplicationConstants.SYSTEM_DEFAULT_VERSION);
		}
		PropertyUtils.setSystemProperty(environment, ApplicationConstants.SYSTEM_VERSION, APPLICATION_VERSION);

		// 设置Application Error Code
		if (StringUtils.isEmpty(environment.getProperty(APPLICATION_ERROR_CODE))) {
			// Same pattern as the version: the default goes in first, then the copy runs.
			PropertyUtils.setSystemProperty(APPLICATION_ERROR_CODE, ApplicationConstants.SYSTEM_DEFAULT_ERROR_CODE);
		}
		PropertyUtils.setSystemProperty(environment, ApplicationConstants.SYSTEM_ERROR_CODE, APPLICATION_ERROR_CODE);

	}

	/**
	 * Copies propertyName into systemPropertyName when propertyName has a value, otherwise
	 * defaultPropertyName. For example, with no name configured, KIM_APPLICATION_NAME takes the code.
	 */
	private void setProperty(Environment environment, String systemPropertyName, String propertyName, String defaultPropertyName) {
		if (StringUtils.isEmpty(environment.getProperty(propertyName))) {
			PropertyUtils.setSystemProperty(environment, systemPropertyName, defaultPropertyName);
		}
		else {
			PropertyUtils.setSystemProperty(environment, systemPropertyName, propertyName);
		}
	}

}

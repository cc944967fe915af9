/*
 * Prepares logging before Spring Boot configures it, in two phases driven by startup events. On
 * the starting event it names DefaultLoggingSystem in the LoggingSystem system property, which
 * Spring Boot reads to choose its logging implementation. On the environment-prepared event it
 * passes the kim.logging settings and the application code to PropertyUtils under KIM_LOGGER
 * names. It fills in a default file path first and then logs the resulting values.
 */
package com.solmeno.boot.listener;

import com.solmeno.boot.application.ApplicationConstants;
import com.solmeno.boot.logging.DefaultLoggingSystem;
import com.solmeno.boot.util.PropertyUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;

/**
 * Spring Boot Configuration Listener 主要用于初始化启动相关配置
 *
 */
public class LoggingConfigurationListener implements ApplicationListener<ApplicationEvent>, Ordered {

	private static final Logger log = LoggerFactory.getLogger(LoggingConfigurationListener.class);

	private final static String SYSTEM_LOG_NAME = "KIM_LOGGER_LOG_NAME";

	private final static String SYSTEM_LOG_LEVEL = "KIM_LOGGER_LOG_LEVEL";

	private final static String SYSTEM_LOG_PATH = "KIM_LOGGER_LOG_PATH";

	private final static String SYSTEM_FILE_LOG_SIZE = "KIM_LOGGER_FILE_LOG_SIZE";

	private final static String SYSTEM_FILE_LOG_PATTERN = "KIM_LOGGER_FILE_LOG_PATTERN";

	private final static String SYSTEM_CONSOLE_LOG_PATTERN = "KIM_LOGGER_CONSOLE_LOG_PATTERN";

	private final static String SYSTEM_FILE_LOG_INFO_HISTORY = "KIM_LOGGER_FILE_LOG_INFO_HISTORY";

	private final static String SYSTEM_FILE_LOG_ERROR_HISTORY = "KIM_LOGGER_FILE_LOG_ERROR_HISTORY";

	/**
	 * Reuses the application code key, so the log name comes from kim.application.code, which the
	 * application listener requires.
	 */
	private final static String LOGGER_LOG_NAME = "kim.application.code";

	/**
	 * Level and console pattern sit under kim.logging.dev, while size, pattern, path and histories
	 * sit under kim.logging.file.
	 */
	private final static String LOGGER_LOG_LEVEL = "kim.logging.dev.level";

	private final static String LOGGER_FILE_LOG_PATH = "kim.logging.file.path";

	private final static String LOGGER_FILE_LOG_SIZE = "kim.logging.file.size";

	private final static String LOGGER_FILE_LOG_PATTERN = "kim.logging.file.pattern";

	private final static String LOGGER_FILE_LOG_INFO_HISTORY = "kim.logging.file.info.history";

	private final static String LOGGER_FILE_LOG_ERROR_HISTORY = "kim.logging.file.error.history";

	private final static String LOGGER_CONSOLE_LOG_PATTERN = "kim.logging.dev.pattern";

	// 监听器加载顺序 可使用Order接口 调整加载顺序
	public final static int LOGGER_LISTEN_ORDER = Ordered.HIGHEST_PRECEDENCE + 19;

	public LoggingConfigurationListener() {
		log.info("Logging Configuration Listener is executed ...");
	}

	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		// The starting event fires before the environment exists, so only the logging system
		// choice can be made there, and the property values wait for the prepared event.
		if (applicationEvent instanceof ApplicationStartingEvent) {
			// 设置自定义Log System
			onApplicationStartingEvent((ApplicationStartingEvent) applicationEvent);
		}
		else if (applicationEvent instanceof ApplicationEnvironmentPreparedEvent) {
			// 解析环境变量 设置Log配置参数
			onApplicationEnvironmentPreparedEvent((ApplicationEnvironmentPreparedEvent) applicationEvent);
		}
	}

	@Override
	public int getOrder() {
		// HIGHEST_PRECEDENCE + 19 puts this one step ahead of Spring Boot's
		// LoggingApplicationListener at + 20. That listener picks the logging system on the
		// starting event and initializes it on the prepared event, so both the system property and
		// the KIM_LOGGER values are already in place when it runs.
		return LOGGER_LISTEN_ORDER;
	}

	/**
	 * ApplicationStartingEvent之后监听 用于设置自定义Log System
	 */
	private void onApplicationStartingEvent(ApplicationStartingEvent event) {
		// The value is a class name, and Spring Boot instantiates that class instead of detecting
		// Logback, Log4j2 or JUL itself.
		PropertyUtils.setSystemProperty(LoggingSystem.SYSTEM_PROPERTY, DefaultLoggingSystem.class.getName());
	}

	/**
	 * 加载application配置，并检测Log启用
	 */
	private void onApplicationEnvironmentPreparedEvent(ApplicationEnvironmentPreparedEvent event) {
		Environment environment = event.getEnvironment();

		// 设置Log Name
		PropertyUtils.setSystemProperty(environment, SYSTEM_LOG_NAME, LOGGER_LOG_NAME);

		// 设置Log Level
		PropertyUtils.setSystemProperty(environment, SYSTEM_LOG_LEVEL, LOGGER_LOG_LEVEL);

		// 设置Log File Size
		PropertyUtils.setSystemProperty(environment, SYSTEM_FILE_LOG_SIZE, LOGGER_FILE_LOG_SIZE);

		// 设置Log File Pattern
		PropertyUtils.setSystemProperty(environment, SYSTEM_FILE_LOG_PATTERN, LOGGER_FILE_LOG_PATTERN);

		// 设置Log Info History
		PropertyUtils.setSystemProperty(environment, SYSTEM_FILE_LOG_INFO_HISTORY, LOGGER_FILE_LOG_INFO_HISTORY);

		// 设置Log Error History
		PropertyUtils.setSystemProperty(environment, SYSTEM_FILE_LOG_ERROR_HISTORY, LOGGER_FILE_LOG_ERROR_HISTORY);

		// 设置Log Console Pattern
		PropertyUtils.setSystemProperty(environment, SYSTEM_CONSOLE_LOG_PATTERN, LOGGER_CONSOLE_LOG_PATTERN);

		// 初始化设置项， 如未设置 使用默认路径
		if (StringUtils.isEmpty(environment.getProperty(LOGGER_FILE_LOG_PATH))) {
			// Writes the default under the kim.logging.file.path key itself, so the copy on the
			// next line always finds a path, while a configured non-empty path is kept.
			PropertyUtils.setSystemProperty(LOGGER_FILE_LOG_PATH, ApplicationConstants.DEFAULT_FIL_LOG_PATH);
		}
		PropertyUtils.setSystemProperty(environment, SYSTEM_LOG_PATH, LOGGER_FILE_LOG_PATH);

		// 输出Log配置
		log.warn("=========================================================");
		// Only values are logged, not their keys, in the order name, level, path, size, file
		// pattern, info history, error history. The console pattern is not printed.
		log.info(PropertyUtils.getSystemProperty(SYSTEM_LOG_NAME));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_LOG_LEVEL));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_LOG_PATH));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_FILE_LOG_SIZE));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_FILE_LOG_PATTERN));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_FILE_LOG_INFO_HISTORY));
		log.info(PropertyUtils.getSystemProperty(SYSTEM_FILE_LOG_ERROR_HISTORY));
		log.warn("=========================================================");
	}

}

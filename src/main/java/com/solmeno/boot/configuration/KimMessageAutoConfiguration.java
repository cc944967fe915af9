/*
 * Provides the application's MessageSource as a WildcardReloadableResourceBundleMessageSource,
 * ordered ahead of Spring Boot's MessageSourceAutoConfiguration so its beans are considered first.
 * messageSource merges a default i18n location pattern with the locations from
 * KimMessageProperties and applies the spring.messages settings bound into
 * MessageSourceProperties. The nested MessageSourceConfiguration then receives that same source
 * and, when MessageSourceConfigurer beans exist, adds their base names and folders to it. The
 * private helpers turn matched properties files into basename strings.
 */
package com.solmeno.boot.configuration;

import com.solmeno.boot.configuration.property.KimMessageProperties;
import com.solmeno.boot.exception.SystemRuntimeException;
import com.solmeno.boot.i18n.MessageSourceConfigurer;
import com.solmeno.boot.i18n.WildcardReloadableResourceBundleMessageSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.context.MessageSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;

/**
 * 多国语国际化
 * <p>
 * 重写 MessageSourceAutoConfiguration
 * 
 */
@Configuration
@AutoConfigureBefore(value = { MessageSourceAutoConfiguration.class })
@EnableConfigurationProperties({KimMessageProperties.class})
public class KimMessageAutoConfiguration {

	private static final Logger log = LoggerFactory.getLogger(KimMessageAutoConfiguration.class);

	/** 默认基目录 **/
	private static final String[] DEFAULT_BASE_FOLDERS = new String[] { "classpath*:/i18n/**/*.properties" };
	
	/** 默认基名 **/
	private static final String[] DEFAULT_BASE_NAMES = new String[] { "classpath*:i18n/kim.boot" };

	private final KimMessageProperties kimMessageProperties;

	public KimMessageAutoConfiguration(KimMessageProperties kimMessageProperties) {
		this.kimMessageProperties = kimMessageProperties;
		log.info("I18n Auto Configuration is executed ...");
	}

    @Bean
    @ConditionalOnMissingBean(MessageSourceProperties.class)
    @ConfigurationProperties(prefix = "spring.messages")
    public MessageSourceProperties messageSourceProperties() {
        return new MessageSourceProperties();
    }

	// Created only when no other MessageSource bean is defined; the nested configuration extends
	// the source only when it is this type.
	@Bean
	@ConditionalOnMissingBean({ MessageSource.class })
	public MessageSource messageSource(MessageSourceProperties properties) {
		WildcardReloadableResourceBundleMessageSource messageSource = new WildcardReloadableResourceBundleMessageSource();

		/* 多国语国际化配置文件所在位置配置 */
		Set<String> i18nLocations = new LinkedHashSet<>(Arrays.asList(DEFAULT_BASE_FOLDERS));
		// The LinkedHashSet keeps the default pattern first and drops any configured location
		// equal to one already present.
		i18nLocations.addAll(kimMessageProperties.getI18nLocations());
		messageSource.addI18nLocations(i18nLocations.toArray(new String[i18nLocations.size()]));

		/* 多国语国际化配置文件集名称配置 */
		if (StringUtils.hasText(properties.getBasename())) {
			// A basename of " messages, errors" becomes "messages,errors" after trimAllWhitespace
			// and is then split into messages and errors; whitespace inside a name is removed too.
			messageSource.addBasenames(StringUtils.commaDelimitedListToStringArray(
					StringUtils.trimAllWhitespace(properties.getBasename())));
		}

		/* Encoding配置 */
		if (properties.getEncoding() != null) {
            // Without an encoding, the source keeps its own default; the charset is passed by
            // name, such as UTF-8.
            messageSource.setDefaultEncoding(properties.getEncoding().name());
        }
		
		/* 是否回退到系统默认Locale配置 */
        messageSource.setFallbackToSystemLocale(properties.isFallbackToSystemLocale());
        
        /* 缓存时间配置 */
        Duration cacheDuration = properties.getCacheDuration();
        if (cacheDuration != null) {
            // A duration of PT1M becomes 60000 ms; a null duration leaves the source's cache
            // setting unchanged.
            messageSource.setCacheMillis(cacheDuration.toMillis());
        }
        
        /* 是否一直使用MessageFormat <br>
         * 		true:总是使用（效率低）, 
         * 		false:仅在参数不为空时使用 */
        messageSource.setAlwaysUseMessageFormat(properties.isAlwaysUseMessageFormat());
        
        /* 如果没有找到对应的国际化配置，是否使用默认值 <br>
         * 		true:使用code作为默认值, 
         * 		false:抛出异常(NoSuchMessageException) */
        messageSource.setUseCodeAsDefaultMessage(properties.isUseCodeAsDefaultMessage());

		return messageSource;
	}
	
	/**
	 * 获取全部BaseNames
	 */
	private String[] getAllBaseNames(String baseFolder) {
		// The LinkedHashSet keeps the resolver's order and collapses repeated paths.
		Set<String> baseNames = new LinkedHashSet<String>();
		PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
		
		try {
			// classpath*:i18n/kim/**/*.properties
			Resource[] resources = pathMatchingResourcePatternResolver
					.getResources("classpath*:" + baseFolder + "/**/*.properties");
			for (Resource resource : resources) {
				String path = buildPath(resource, pathMatchingResourcePatternResolver);
				baseNames.add(path);
			}
		} catch (Throwable ex) {
			throw new SystemRuntimeException("Can't resolve classpath:" + baseFolder + "/*.properties.");
		}

		return baseNames.toArray(new String[0]);
	}
	
	private String buildPath(Resource resource, ResourceLoader resourceLoader) throws IOException  {
		// For a FileSystemResource with URI file:/app/target/classes/i18n/kim/msg.properties, the
		// text between /classes and .properties is /i18n/kim/msg, which gives
		// classpath:/i18n/kim/msg. A ClassPathResource keeps its URI up to .properties, and other
		// resource types yield null.
		String uri = resource.getURI().toString();
		String messageFile = null;
		if (resource instanceof FileSystemResource) {
			messageFile = "classpath:"
					+ org.apache.commons.lang3.StringUtils.substringBetween(uri, "/classes", ".properties");
		} else if (resource instanceof ClassPathResource) {
			messageFile = org.apache.commons.lang3.StringUtils.substringBefore(uri, ".properties");
		}

		return messageFile;
	}

	/**
	 * 构建文件名
	 */
	private String buildFileName(String fileName) {
		// For messages_zh_CN.properties, the suffix is removed and everything from the first
		// underscore is dropped, giving messages; a name without an underscore keeps its full
		// text.
		fileName = fileName.replace(".properties", "");
		
		int index = fileName.indexOf("_");
		if (index != -1) {
			fileName = fileName.substring(0, index);
		}
		
		return fileName;
	}
	
    /**
     * 可以自定义 MessageSource 配置类
     */
    @Configuration
    static class MessageSourceConfiguration {
    	
    	/**
    	 * getIfAvailable gives null when no MessageSourceConfigurer exists, so nothing is added in
    	 * that case, nor when the source is another MessageSource type.
    	 */
    	MessageSourceConfiguration(MessageSource source, ObjectProvider<List<MessageSourceConfigurer>> provider) {
            List<MessageSourceConfigurer> configurers = provider.getIfAvailable();
            
            if (source instanceof WildcardReloadableResourceBundleMessageSource
                    && CollectionUtils.isNotEmpty(configurers)) {
            	// The default base name is seeded first, so it is added whenever at least one
            	// configurer is present; null lists from a configurer are skipped.
            	Set<String> baseNames = new LinkedHashSet<String>(Arrays.asList(DEFAULT_BASE_NAMES));
                Set<String> i18nLocations = new LinkedHashSet<String>();
                
                WildcardReloadableResourceBundleMessageSource ms = ((WildcardReloadableResourceBundleMessageSource) source);
                
                for (MessageSourceConfigurer configurer : configurers) {
                    if (null != configurer.baseNames()) {
                    	baseNames.addAll(configurer.baseNames());
                    }
                    if (null != configurer.baseFolders()) {
                    	i18nLocations.addAll(configurer.baseFolders());
                    }
                }
                
                // Folders are added before base names, and each set has already dropped duplicates
                // across configurers.
                ms.addI18nLocations(i18nLocations.toArray(new String[i18nLocations.size()]));
                ms.addBasenames(baseNames.toArray(new String[baseNames.size()]));
            }
        }
    }
	
}

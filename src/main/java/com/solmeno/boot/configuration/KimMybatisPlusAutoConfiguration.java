/*
 * Adjusts MyBatis-Plus after its own auto-configuration has run, and only when that class is on
 * the classpath. A properties customizer makes sure the default mapper XML pattern is among the
 * mapper locations. A configuration customizer swaps in MybatisMapWrapperFactory. A
 * PaginationInterceptor is supplied unless the application defines one.
 */
package com.solmeno.boot.configuration;

import com.baomidou.mybatisplus.autoconfigure.ConfigurationCustomizer;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusPropertiesCustomizer;
import com.baomidou.mybatisplus.extension.MybatisMapWrapperFactory;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import java.util.Arrays;
import java.util.Optional;

import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(MybatisPlusProperties.class)
@ConditionalOnClass({MybatisPlusAutoConfiguration.class})
@AutoConfigureAfter(value = {MybatisPlusAutoConfiguration.class})
public class KimMybatisPlusAutoConfiguration {
	
	private static final Logger log = LoggerFactory.getLogger(KimMybatisPlusAutoConfiguration.class);
	
	public KimMybatisPlusAutoConfiguration() {
		log.info("Mybatis Plus Feature Auto Configuration is executed ...");
	}
	
	@Bean
	public MybatisPlusPropertiesCustomizer configurationMybatisPlusPropertiesCustomizer() {
		// The lambda runs against the bound MybatisPlusProperties, so it sees mapperLocations as
		// set from configuration, which may be null.
		return properties -> {
			String defaultMapperLocation = "classpath*:/mapper/**/*.xml";
			String[] mapperLocations = properties.getMapperLocations();
			String[] defaultMapperLocations = new String[] {defaultMapperLocation};
			String[] locations = Optional.ofNullable(mapperLocations).map(x -> {
				if (x.length == 0) {
					return defaultMapperLocations;
				}
				if (!Arrays.asList(mapperLocations).contains(defaultMapperLocation)) {
					String[] newMapperLocations = Arrays.copyOf(mapperLocations, mapperLocations.length + 1);
					newMapperLocations[mapperLocations.length] = defaultMapperLocation;
					return newMapperLocations;
				}
				
				return x;
			}).orElse(defaultMapperLocations);
			
			// The adjusted array replaces the configured one on the properties object itself.
			properties.setMapperLocations(locations);
		};
	}
	
	@Bean
    public ConfigurationCustomizer configurationCustomizer() {
        return configuration -> {
        	ObjectWrapperFactory objectWrapperFactory = configuration.getObjectWrapperFactory();
            // Only MyBatis's default factory is swapped for MybatisMapWrapperFactory; a custom
            // factory is left alone.
            if (objectWrapperFactory instanceof DefaultObjectWrapperFactory) {
            	configuration.setObjectWrapperFactory(new MybatisMapWrapperFactory());
            }
        };
    }
	
	/**
     * 分页插件
     */
    @Bean
    @ConditionalOnMissingBean(PaginationInterceptor.class)
    public PaginationInterceptor paginationInterceptor() {
    	// Because of ConditionalOnMissingBean, an interceptor defined by the application takes the
    	// place of this default one.
    	return new PaginationInterceptor();
    }
	
}

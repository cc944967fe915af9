/*
 * Registers up to three servlet filters as FilterRegistrationBean beans, each built by one static
 * helper that sets a name, a shared order and the URL patterns read from KimWebProperties. The MDC
 * property filter is always registered. The request trace filter is registered only when
 * kim.web.trace.level is set. The exception handling filter is registered only when an
 * ExceptionProcessor bean exists, and that bean is handed to it. This configuration is processed
 * after the web and MVC extension auto-configurations and before the DispatcherServlet one.
 */
package com.solmeno.boot.configuration;

import com.solmeno.boot.configuration.property.KimWebProperties;
import com.solmeno.boot.web.filter.MdcPropertyInitialFilter;
import com.solmeno.boot.web.filter.RequestTraceLoggingFilter;
import com.solmeno.boot.web.filter.WebExceptionHandlerFilter;
import com.solmeno.boot.web.mvc.processor.exception.ExceptionProcessor;

import javax.servlet.Filter;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

@Configuration
@EnableConfigurationProperties({KimWebProperties.class})
@AutoConfigureBefore(DispatcherServletAutoConfiguration.class)
@AutoConfigureAfter(value = {WebAutoConfiguration.class, MvcExtendAutoConfiguration.class})
public class FilterAutoConfiguration {

	private static final Logger log = LoggerFactory.getLogger(FilterAutoConfiguration.class);

    // HIGHEST_PRECEDENCE + 100 equals Integer.MIN_VALUE + 100, so these filters sort ahead of
    // filters with a larger order; since all three share this value, it does not fix their order
    // among themselves.
    public static final int DEFAULT_ORDER = Ordered.HIGHEST_PRECEDENCE + 100;
    
    private final KimWebProperties webProperties;

    public FilterAutoConfiguration(KimWebProperties webProperties) {
        this.webProperties = webProperties;
        log.info("Filter Auto Configuration is executed ...");
    }

    /**
     * 创建 FilterRegistrationBean
     */
    public static FilterRegistrationBean createFilterRegistrationBean(String name, Filter filter, int order,
            String... urlPatterns) {
        FilterRegistrationBean bean = new FilterRegistrationBean();
        bean.setName(name);
        bean.setFilter(filter);
        bean.setOrder(order);
        // A null or empty pattern array adds nothing, which leaves the registration with
        // FilterRegistrationBean's default mapping.
        if (ArrayUtils.isNotEmpty(urlPatterns)) {
            bean.addUrlPatterns(urlPatterns);
        }
        return bean;
    }

    /**
     * MDC属性初始化过滤器
     */
    @Bean
    public FilterRegistrationBean createFilterRegistrationBean() {
        // Every filter reads the same getUrlPattern value, so all three cover the same paths.
        String[] urlPatterns = webProperties.getUrlPattern();
        return createFilterRegistrationBean("mdcPropFilter", new MdcPropertyInitialFilter(), DEFAULT_ORDER,
        		urlPatterns);
    }
    
    /**
     * Request请求和响应日志跟踪过滤器
     */
    @Bean
	@ConditionalOnProperty("kim.web.trace.level")
    public FilterRegistrationBean createRequestTraceLoggingFilter() {
    	// The trace settings are handed to the filter once, when the bean is created.
    	KimWebProperties.WebTrace trace = webProperties.getTrace();
    	String[] urlPatterns = webProperties.getUrlPattern();
    	return createFilterRegistrationBean("tracingFilter", new RequestTraceLoggingFilter(trace), DEFAULT_ORDER,
    			urlPatterns);
	}

	/**
	 * Web异常处理过滤器
	 */
	@Bean
	@ConditionalOnBean(ExceptionProcessor.class)
	public FilterRegistrationBean createWebExceptionHandlerFilter(ExceptionProcessor handler) {
		String[] urlPatterns = webProperties.getUrlPattern();
		return createFilterRegistrationBean("webExceptionHandlerFilter", new WebExceptionHandlerFilter(handler)
				, DEFAULT_ORDER, urlPatterns);
	}
	
}

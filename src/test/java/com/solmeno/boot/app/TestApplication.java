/*
 * Spring Boot application used by the tests, supplying as beans the extension points the starter
 * picks up: invocation post-processors, an extra message source, error converters with their error
 * codes, both kinds of MVC interceptor, and a servlet filter. RecordingProcessor stores each call
 * it sees so that WebJobsTest can inspect it. The processor for Guarded aborts a call on an
 * annotated handler with a BusinessException that carries the annotation's value as its code.
 */
package com.solmeno.boot.app;

import com.solmeno.boot.exception.BusinessException;
import com.solmeno.boot.i18n.MessageSourceConfigurer;
import com.solmeno.boot.web.converter.error.support.HttpRequestMethodNotSupportedExceptionErrorConverter;
import com.solmeno.boot.web.converter.error.support.JsonMappingExceptionErrorConverter;
import com.solmeno.boot.web.converter.error.support.MissingServletRequestParameterExceptionErrorConverter;
import com.solmeno.boot.web.mvc.processor.invocation.AbstractInvocationPostProcessor;
import com.solmeno.boot.web.mvc.processor.invocation.InvocationPoint;
import com.solmeno.boot.web.mvc.processor.invocation.InvocationPostProcessor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * The application of the tests: it declares what an application may hand the starter.
 */
@SpringBootApplication
public class TestApplication {

	/**
	 * Runtime retention lets the annotation be read through reflection while requests are handled;
	 * value is the error code that gets thrown.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.TYPE })
	public @interface Guarded {
		String value();
	}

	/** Records the last invocation it saw. */
	public static class RecordingProcessor implements InvocationPostProcessor {
		/**
		 * An AtomicReference makes a value written on a request thread visible to the test thread;
		 * each call overwrites the previous one.
		 */
		public final AtomicReference<InvocationPoint> last = new AtomicReference<>();

		@Override
		public void postProcess(InvocationPoint invocation) {
			last.set(invocation);
		}
	}

	@Bean
	public RecordingProcessor recordingProcessor() {
		return new RecordingProcessor();
	}

	@Bean
	public InvocationPostProcessor guardProcessor() {
		// Passing Guarded.class ties this processor to that annotation, and throwing here is what
		// keeps the handler from running, as WebJobsTest checks.
		return new AbstractInvocationPostProcessor<Guarded>(Guarded.class) {
			@Override
			protected void postProcess(Guarded annotation, InvocationPoint invocation) {
				throw new BusinessException(annotation.value());
			}
		};
	}

	@Bean
	public MessageSourceConfigurer folderMessages() {
		return new MessageSourceConfigurer() {
			@Override
			public Set<String> baseNames() {
				return Collections.singleton("generated/message");
			}

			@Override
			public Set<String> baseFolders() {
				return Collections.singleton("generated");
			}
		};
	}

	@Bean
	public MissingServletRequestParameterExceptionErrorConverter missingParameterConverter() {
		// Each converter is constructed with the error code for its kind of failure: a missing
		// parameter, an unsupported method, or unreadable JSON.
		return new MissingServletRequestParameterExceptionErrorConverter("error.param");
	}

	@Bean
	public HttpRequestMethodNotSupportedExceptionErrorConverter methodConverter() {
		return new HttpRequestMethodNotSupportedExceptionErrorConverter("error.method");
	}

	@Bean
	public JsonMappingExceptionErrorConverter jsonConverter() {
		return new JsonMappingExceptionErrorConverter("error.json");
	}

	@Bean
	public HandlerInterceptor headerInterceptor() {
		return new HandlerInterceptor() {
			@Override
			public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
				// Returning true lets the request go on to the handler; the header lets a test see
				// that this interceptor ran.
				response.setHeader("X-Handler-Interceptor", "yes");
				return true;
			}
		};
	}

	@Bean
	public WebRequestInterceptor webRequestInterceptor() {
		return new WebRequestInterceptor() {
			// The cast holds because the servlet stack passes a ServletWebRequest; a header set
			// before the handler runs still reaches the client.
			@Override
			public void preHandle(WebRequest request) {
				((ServletWebRequest) request).getResponse().setHeader("X-Web-Request-Interceptor", "yes");
			}

			@Override
			public void postHandle(WebRequest request, ModelMap model) {
			}

			@Override
			public void afterCompletion(WebRequest request, Exception ex) {
			}
		};
	}

	/** A filter of the application behind the starter's filters, failing on one path. */
	@Bean
	public FilterRegistrationBean<Filter> failingFilter() {
		// The filter always throws and never calls the chain, so every request it matches fails
		// inside the filter chain.
		FilterRegistrationBean<Filter> bean = new FilterRegistrationBean<>((request, response, chain) -> {
			throw new IllegalStateException("filter failed");
		});
		// Mapping it to /filter-fail alone keeps every other path clear of it.
		bean.addUrlPatterns("/filter-fail");
		return bean;
	}
}

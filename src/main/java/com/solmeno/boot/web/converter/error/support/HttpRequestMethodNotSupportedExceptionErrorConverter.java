/*
 * Handles requests made with an HTTP method the handler does not accept. The rejected method
 * becomes the single message argument, the message code is fixed, and the error code is the one
 * given to the constructor.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.springframework.web.HttpRequestMethodNotSupportedException;

/**
 * 请求方式异常解析器
 */
public class HttpRequestMethodNotSupportedExceptionErrorConverter
		extends AbstractBasicErrorResolvableConverter<HttpRequestMethodNotSupportedException> {

	public HttpRequestMethodNotSupportedExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof HttpRequestMethodNotSupportedException;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveArguments(java.lang.Throwable)
	 */
	@Override
	protected Object[] resolveArguments(HttpRequestMethodNotSupportedException cause) {
		// Example: a DELETE sent to a GET-only endpoint yields arguments {"DELETE"}; because the
		// message code is never empty, convert always builds an error-and-message resolver.
		return new Object[] { cause.getMethod() };
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable, java.lang.Object[])
	 */
	@Override
	protected String resolveMessageCode(HttpRequestMethodNotSupportedException cause, Object[] arguments) {
		return "kim.error.http-request-method-not-supported-exception";
	}
}

/*
 * Converts a Spring BindException using the first error of its binding result. That error's
 * default message serves as the message code, and also as the error code when the constructor got
 * a blank or null code. No arguments are produced, since resolveArguments keeps the base default.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;

public class BindExceptionErrorConverter extends AbstractBasicErrorResolvableConverter<BindException> {

	public BindExceptionErrorConverter() {
		this(null);
	}

	public BindExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	protected BindingResult getBindingResult(BindException cause) {
		return cause.getBindingResult();
	}

	@Override
	protected String resolveErrorCode(BindException cause) {
		// Example: with no configured code and a first error whose default message is "must not be
		// null", both the error code and the message code become that text.
		if (StringUtils.isBlank(this.errorCode)) {
			return this.getBindingResult(cause).getAllErrors().get(0).getDefaultMessage();
		} else {
			return this.errorCode;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof BindException;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable, java.lang.Object[])
	 */
	@Override
	protected final String resolveMessageCode(BindException cause, Object[] arguments) {
		return this.getBindingResult(cause).getAllErrors().get(0).getDefaultMessage();
	}
}

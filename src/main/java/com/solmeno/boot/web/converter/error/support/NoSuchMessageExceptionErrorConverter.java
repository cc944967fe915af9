/*
 * Handles Spring's failure to find a message for a code, giving the constructor's error code, no
 * arguments, and a fixed message code under a different prefix from the other converters.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.springframework.context.NoSuchMessageException;

/**
 * NoSuchMessageException异常解析器
 */
public class NoSuchMessageExceptionErrorConverter extends AbstractBasicErrorResolvableConverter<NoSuchMessageException> {

	/**
	 * @param errorCode
	 *            错误码
	 */
	public NoSuchMessageExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof NoSuchMessageException;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable, java.lang.Object[])
	 */
	@Override
	protected String resolveMessageCode(NoSuchMessageException cause, Object[] arguments) {
		// No arguments reach this message, since resolveArguments keeps the base default of null.
		return "error.sys.no.such.message.exception";
	}
}

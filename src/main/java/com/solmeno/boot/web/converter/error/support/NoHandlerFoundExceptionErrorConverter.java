/*
 * Handles requests whose URL matches no handler, returning the constructor's error code with a
 * fixed message code and no arguments, so convert always builds an error-and-message resolver.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 找不到url对应的处理器异常解析器
 */
public class NoHandlerFoundExceptionErrorConverter
		extends AbstractBasicErrorResolvableConverter<NoHandlerFoundException> {

	/**
	 * @param errorCode
	 *            错误码
	 */
	public NoHandlerFoundExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof NoHandlerFoundException;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable,
	 *      java.lang.Object[])
	 */
	@Override
	protected String resolveMessageCode(NoHandlerFoundException cause, Object[] arguments) {
		// The fixed code is non-empty, which is what makes convert choose the resolver that
		// carries a message code.
		return "kim.error.no-handler-found-exception";
	}
}

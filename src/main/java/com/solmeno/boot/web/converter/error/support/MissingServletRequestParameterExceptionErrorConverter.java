/*
 * Handles a request missing a required parameter. The parameter's name becomes the single message
 * argument when it is non-empty, and the message code switches between two fixed codes depending
 * on whether that argument exists. The error code is the one given to the constructor.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.MissingServletRequestParameterException;

/**
 * request参数缺失异常解析器
 */
public class MissingServletRequestParameterExceptionErrorConverter
		extends AbstractBasicErrorResolvableConverter<MissingServletRequestParameterException> {

	/**
	 * @param errorCode
	 *            错误码
	 */
	public MissingServletRequestParameterExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable,
	 * java.lang.Object[])
	 */
	@Override
	protected String resolveMessageCode(MissingServletRequestParameterException cause, Object[] arguments) {
		// Since convert computes the arguments before the message code, a null here means the name
		// was absent or empty.
		return arguments == null ? "kim.error.missing-servlet-request-parameter-exception1"
				: "kim.error.missing-servlet-request-parameter-exception2";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveArguments(java.lang.Throwable)
	 */
	@Override
	protected Object[] resolveArguments(MissingServletRequestParameterException cause) {
		String name = cause.getParameterName();
		// Example: a missing page parameter gives arguments {"page"} and the message code ending
		// in exception2.
		return StringUtils.isEmpty(name) ? null : new String[] { name };
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof MissingServletRequestParameterException;
	}
}

/*
 * Converts a failed validation of a controller method argument using the first error of its
 * binding result. That error's default message is the message code, and it is also the error code
 * when the constructor got a blank or null code. No arguments are produced, since resolveArguments
 * keeps the base default.
 */
package com.solmeno.boot.web.converter.error.support;

import com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;

/**
 * 方法参数校验失败异常解析器
 */
public class MethodArgumentNotValidExceptionErrorConverter
		extends AbstractBasicErrorResolvableConverter<MethodArgumentNotValidException> {

	/**
	 * The no-argument form leaves the code null, so every error code comes from the first error's
	 * default message.
	 */
	public MethodArgumentNotValidExceptionErrorConverter() {
		this(null);
	}

	public MethodArgumentNotValidExceptionErrorConverter(String errorCode) {
		super(errorCode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.ErrorResolvableConverter#support(java.lang.Throwable)
	 */
	@Override
	public boolean support(Throwable cause) {
		return cause instanceof MethodArgumentNotValidException;
	}

	protected BindingResult getBindingResult(MethodArgumentNotValidException cause) {
		return cause.getBindingResult();
	}

	@Override
	protected String resolveErrorCode(MethodArgumentNotValidException cause) {
		if (StringUtils.isBlank(this.errorCode)) {
			return this.getBindingResult(cause).getAllErrors().get(0).getDefaultMessage();
		} else {
			return this.errorCode;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solmeno.boot.web.converter.error.AbstractBasicErrorResolvableConverter#resolveMessageCode(java.lang.Throwable, java.lang.Object[])
	 */
	@Override
	protected final String resolveMessageCode(MethodArgumentNotValidException cause, Object[] arguments) {
		return this.getBindingResult(cause).getAllErrors().get(0).getDefaultMessage();
	}
}

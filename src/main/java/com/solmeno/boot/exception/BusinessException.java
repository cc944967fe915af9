package com.solmeno.boot.exception;

import com.solmeno.boot.util.ArrayUtils;
import com.solmeno.boot.web.converter.error.IErrorMessage;
import com.solmeno.boot.web.resolver.error.ErrorResolvable;

/**
 * 系统通用业务异常
 *
 */
public class BusinessException extends RuntimeException implements ErrorResolvable {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	private final Object[] errorArguments;

	/**
	 * Constructs a new exception with the specified error code
	 */
	public BusinessException(String errorCode) {
		// The code doubles as the exception message, so logs show the raw code.
		super(errorCode);
		this.errorCode = errorCode;
		this.errorArguments = null;
	}

	/**
	 * Constructs a new exception with the specified error message
	 */
	public BusinessException(IErrorMessage errorMessage) {
		// errorMessage must not be null. Its code is read twice and stored like a plain code.
		super(errorMessage.getCode());
		this.errorCode = errorMessage.getCode();
		this.errorArguments = null;
	}

	/**
	 * Constructs a new exception with the specified error code and arguments
	 */
	public BusinessException(String errorCode, Object[] errorArguments) {
		super(errorCode);
		this.errorCode = errorCode;
		this.errorArguments = errorArguments;
	}

	/**
	 * Constructs a new exception with the specified error code and cause
	 */
	public BusinessException(String errorCode, Throwable cause) {
		// Passing only the cause makes the message the cause's toString, not the code.
		// getErrorCode still returns the code.
		super(cause);
		this.errorCode = errorCode;
		this.errorArguments = null;
	}

	/**
	 * Constructs a new exception with the specified error code and arguments and
	 * cause
	 */
	public BusinessException(String errorCode, Object[] errorArguments, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.errorArguments = errorArguments;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Object[] getErrorArguments() {
		return ArrayUtils.protectCopy(this.errorArguments);
	}

}

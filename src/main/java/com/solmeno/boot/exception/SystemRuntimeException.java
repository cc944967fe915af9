package com.solmeno.boot.exception;

import org.springframework.core.NestedRuntimeException;

/**
 * Extends Spring's NestedRuntimeException, so getRootCause and getMostSpecificCause work on the
 * nested cause.
 */
public class SystemRuntimeException extends NestedRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct a <code>SystemRuntimeException</code> with the specified detail message.
	 * @param errorMessage the detail message
	 */
	public SystemRuntimeException(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Construct a <code>SystemRuntimeException</code> with the specified detail message and
	 * nested exception.
	 * @param errorMessage the detail message
	 * @param cause the nested exception
	 */
	public SystemRuntimeException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

}

/*
 * Holds an error code and its message arguments; the arguments array is returned exactly as it was
 * passed in.
 */
package com.solmeno.boot.web.resolver.error;

public class DefaultErrorResolver implements ErrorResolvable {
	private final String errorCode;
	private final Object[] errorArguments;
	public DefaultErrorResolver(String errorCode, Object[] errorArguments) {
		this.errorCode = errorCode;
		this.errorArguments = errorArguments;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Object[] getErrorArguments() {
		return errorArguments;
	}
}

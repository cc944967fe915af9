/*
 * Wraps any Throwable as an error with an empty code and no arguments, and keeps the throwable's
 * localized message. cause must be non-null, because getLocalizedMessage is called on it.
 */
package com.solmeno.boot.web.resolver.error;

import com.solmeno.boot.util.ArrayUtils;

public class SystemErrorResolver implements ErrorResolvable {
	private final String errorCode;
	private final String errorMessage;
	private final Object[] errorArguments;
	public SystemErrorResolver(Throwable cause) {
		this.errorCode = "";
		this.errorArguments = null;
		this.errorMessage = cause.getLocalizedMessage();
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Object[] getErrorArguments() {
		return ArrayUtils.protectCopy(errorArguments);
	}
}

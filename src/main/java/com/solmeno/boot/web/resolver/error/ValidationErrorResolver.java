/*
 * Builds an error from a failed validation of a handler argument, taking the code from the first
 * field error and falling back to defaultCode.
 */
package com.solmeno.boot.web.resolver.error;

import com.solmeno.boot.util.ArrayUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;

public class ValidationErrorResolver implements ErrorResolvable {
	private final String errorCode;
	private final String errorMessage;
	private final Object[] errorArguments;
	public ValidationErrorResolver(String defaultCode,Throwable cause) {
		// cause must be a MethodArgumentNotValidException; any other type throws a
		// ClassCastException here.
		MethodArgumentNotValidException ex = (MethodArgumentNotValidException)cause;
		FieldError fieldError = ex.getBindingResult().getFieldError();
		// The field error's default message serves as the error code, for example
		// "user.name.blank"; it is null when the binding result holds only object-level errors.
		String selfErrorCode = fieldError == null ? null : fieldError.getDefaultMessage();
		// A null or empty message selects defaultCode instead.
		if(StringUtils.isNotEmpty(selfErrorCode)){
			this.errorCode = selfErrorCode;
		}else{
			this.errorCode = defaultCode;
		}
		this.errorArguments = null;
		this.errorMessage = "";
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

/*
 * Turns an ErrorResolvable into localized text through a Spring MessageSource. getMessage first
 * uses the explicit message code when the error implements ErrorAndMessageResolvable and the code
 * is non-empty. Otherwise it builds a key by formatting the error code into codePattern.
 */
package com.solmeno.boot.web.resolver.error;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.MessageSource;

public class DefaultErrorMessageResolver implements ErrorMessageResolvable {
	private final String codePattern;
	private final MessageSource messageSource;
	public DefaultErrorMessageResolver(String codePattern, MessageSource messageSource) {
		this.codePattern = codePattern;
		this.messageSource = messageSource;
	}

	protected final String getMessage(String code,Object[] args,Locale locale){
		return messageSource.getMessage(code, args, locale);
	}

	protected final String getErrorMessage(String errorCode,Object[] args,Locale locale){
		// With a pattern of "error.%s" and an error code of "E01", the key becomes "error.E01".
		String code = String.format(this.codePattern, errorCode);
		return messageSource.getMessage(code, args, locale);
	}

	protected String getErrorMessage(ErrorResolvable error,Locale locale){
		return this.getErrorMessage(error.getErrorCode(),error.getErrorArguments(),locale);
	}

	@Override
	public String getMessage(ErrorResolvable error, Locale locale) {
		String message = null;
		if(error instanceof ErrorAndMessageResolvable){
			String code = ((ErrorAndMessageResolvable)error).getMessageCode();
			if(StringUtils.isNotEmpty(code)){
				message = getMessage(code,error.getErrorArguments(),locale);
			}
		}
		// This fallback runs when the explicit code is absent or empty, or when the lookup returns
		// null; MessageSource throws NoSuchMessageException for an unknown code instead of
		// returning null.
		if(message == null){
			message = getErrorMessage(error,locale);
		}
		return message;
	}
}

/*
 * An error code and its arguments plus an explicit message code, which DefaultErrorMessageResolver
 * tries first when the message code is non-empty.
 */
package com.solmeno.boot.web.resolver.error;

public class DefaultErrorAndMessageResolver extends DefaultErrorResolver implements ErrorAndMessageResolvable {
	private final String messageCode;
	public DefaultErrorAndMessageResolver(String errorCode,Object[] errorArguments,String messageCode) {
		super(errorCode,errorArguments);
		this.messageCode = messageCode;
	}

	@Override
	public String getMessageCode(){
		return this.messageCode;
	}
}

/*
 * Supplies an error code and its arguments, used to build a message key and its parameters.
 */
package com.solmeno.boot.web.resolver.error;

public interface ErrorResolvable {
	public String getErrorCode();
	public Object[] getErrorArguments();
}

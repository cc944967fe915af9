/*
 * Produces the message text for an error in the given locale.
 */
package com.solmeno.boot.web.resolver.error;

import java.util.Locale;

public interface ErrorMessageResolvable {
	public String getMessage(ErrorResolvable error,Locale locale);
}

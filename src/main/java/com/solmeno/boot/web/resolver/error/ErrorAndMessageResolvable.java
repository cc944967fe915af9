/*
 * Lets an error name its own message key, which is tried before the pattern-based key.
 */
package com.solmeno.boot.web.resolver.error;

public interface ErrorAndMessageResolvable {
	public String getMessageCode();
}

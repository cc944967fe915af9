/*
 * Callback run with each intercepted invocation before the handler executes.
 */
package com.solmeno.boot.web.mvc.processor.invocation;

public interface InvocationPostProcessor {
	void postProcess(InvocationPoint invocation) throws Exception;
}

/*
 * Carries a handler method and its arguments to post-processors, passing both the constructor
 * input and each getter result through ArrayUtils.protectCopy.
 */
package com.solmeno.boot.web.mvc.processor.invocation;

import com.solmeno.boot.util.ArrayUtils;

import java.lang.reflect.Method;

public class InvocationPoint {
	private final Method method;
	private final Object[] arguments;

	public InvocationPoint(Method method, Object[] arguments) {
		this.method = method;
		this.arguments = ArrayUtils.protectCopy(arguments);
	}

	public Method getMethod() {
		return method;
	}

	public Object[] getArguments() {
		return ArrayUtils.protectCopy(arguments);
	}
}

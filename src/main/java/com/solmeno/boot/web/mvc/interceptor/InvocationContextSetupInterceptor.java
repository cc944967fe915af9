/*
 * Builds an invocation context for each handled request from the MDC trace id, the request and the
 * response, binds it through LocalInvocationContext before the handler runs, and unbinds it in
 * afterCompletion. It depends on the trace id being in the MDC already; if it is not, MDC.get
 * passes null.
 */
package com.solmeno.boot.web.mvc.interceptor;

import com.solmeno.boot.web.TraceConstants;
import com.solmeno.boot.web.context.LocalInvocationContext;
import com.solmeno.boot.web.resolver.invocation.InvocationContextResolvable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Binds the invocation context of the request before the handler runs and unbinds it after
 * completion.
 */
public class InvocationContextSetupInterceptor implements HandlerInterceptor {

	private final InvocationContextResolvable<?> resolver;

	public InvocationContextSetupInterceptor(InvocationContextResolvable<?> resolver) {
		this.resolver = resolver;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		LocalInvocationContext.bindContext(resolver.resolve(MDC.get(TraceConstants.MDC_TRACE_KEY), request, response));
		// Never stops the request from reaching the handler.
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		// Spring calls afterCompletion only after preHandle returned true, which it always does
		// here, so every bind is matched by this unbind.
		LocalInvocationContext.unbindContext();
	}
}

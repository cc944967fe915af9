/*
 * Contract for producing an invocation context of type T from a trace ID and the current request
 * and response.
 */
package com.solmeno.boot.web.resolver.invocation;

import com.solmeno.boot.web.context.InvocationContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@FunctionalInterface
public interface InvocationContextResolvable<T extends InvocationContext> {

    T resolve(String traceId, HttpServletRequest request, HttpServletResponse response);

}

/*
 * Two hooks that build the error result for a request, one for HTML page requests and one for
 * other requests. The handler may be null, and the result is a view name, body or ResponseEntity.
 */
package com.solmeno.boot.web.mvc.processor.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;

public interface MvcExceptionProcessor {

    Object handleExceptionOnPageRequest(String traceId, Throwable cause, HttpServletRequest request, HttpServletResponse response, HandlerMethod handler);

    Object handleExceptionOnNonPageRequest(String traceId, Throwable cause, HttpServletRequest request, HttpServletResponse response, HandlerMethod handler);
}

/*
 * Runs the rest of the filter chain and passes any Exception it throws to an ExceptionProcessor,
 * together with the current trace id and the request and response. The exception is logged and not
 * rethrown, so what the client receives is decided by handle. Throwables that are not Exceptions,
 * such as Errors, still propagate.
 */
package com.solmeno.boot.web.filter;

import com.solmeno.boot.web.TraceConstants;
import com.solmeno.boot.web.mvc.processor.exception.ExceptionProcessor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

public class WebExceptionHandlerFilter extends OncePerRequestFilter {
    
    private static final Logger log = LoggerFactory.getLogger(WebExceptionHandlerFilter.class);
    
    private final ExceptionProcessor handler;
    
    public WebExceptionHandlerFilter(ExceptionProcessor handler) {
        this.handler = handler;
    }
    
    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain)
            throws ServletException, IOException {
        
        // The id is read before the chain runs, so the value passed on is whatever the MDC held on
        // entry. It is null if no earlier code set it.
        String traceId = MDC.get(TraceConstants.MDC_TRACE_KEY);
        
        try {
            filterChain.doFilter(request, response);
        } catch (Exception e) {
            // Only the message is logged here, not the stack trace.
            log.error("filter error:{}", e.getMessage());
            
            handler.handle(traceId, e, request, response);
        }
    }
}

/*
 * Gives each request a fresh random UUID as its trace id in the MDC, so log lines and later steps
 * on the same thread can read it.
 */
package com.solmeno.boot.web.filter;

import com.solmeno.boot.web.TraceConstants;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Puts a new trace id in the MDC for the whole request and removes it afterwards.
 */
public class MdcPropertyInitialFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {
		// OncePerRequestFilter keeps an inner forward or include from replacing the id partway
		// through.
		MDC.put(TraceConstants.MDC_TRACE_KEY, UUID.randomUUID().toString());
		try {
			filterChain.doFilter(request, response);
		} finally {
			// Removed in finally so a reused thread does not carry the id into its next request,
			// even when the chain throws.
			MDC.remove(TraceConstants.MDC_TRACE_KEY);
		}
	}
}

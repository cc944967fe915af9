/*
 * Writes one info line per request to the logger named kim.web.trace.logger. The line holds the
 * method, URI, query, remote address, the configured headers and cookies, and the elapsed time.
 * Depending on the trace level, it also holds the request body and the response body. LOW logs
 * only what can be read without wrapping. MEDIUM also buffers a request body that is present and
 * not multipart, so it can be logged and still read downstream. HIGH also buffers the response
 * when the Accept header asks for JSON or XML. Settings come from the constructor and can be
 * overridden by init parameters when initFilterBean runs with a FilterConfig.
 */
package com.solmeno.boot.web.filter;

import com.solmeno.boot.configuration.property.KimWebProperties;
import com.solmeno.boot.util.WebUtils;
import com.solmeno.boot.web.TraceLevel;
import com.solmeno.boot.web.filter.wrapper.BufferedRequestWrapper;
import com.solmeno.boot.web.filter.wrapper.BufferedResponseWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * request/response trace logging filter
 *
 * Supports logging both request and response with some conditions 
 * - the Accept header contains "application/json" or "application/xml"
 * 
 */
public class RequestTraceLoggingFilter extends OncePerRequestFilter {
	
	private static final String TRACE_LOGGER_CODE = "kim.web.trace.logger";
	
	private static final String SPLIT_CHAR = ",";
	
	private static final String CONFIG_TRACE_LEVEL = "TRACE_LEVEL";
	
	private static final String CONFIG_HEADER_NAMES = "HEADER_NAMES";
	
	private static final String CONFIG_COOKIE_NAMES = "COOKIE_NAMES";
	
	 
	/** No charset definition */
	private static final String ACCEPT_TYPE_JSON = "application/json";
	private static final String ACCEPT_TYPE_XML = "application/xml";
	
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestTraceLoggingFilter.class);
    
    private static final Logger TRACE_LOGGER = LoggerFactory.getLogger(TRACE_LOGGER_CODE);
    
    /**
     * These three fields are volatile because initFilterBean may overwrite them after construction
     * while request threads read them.
     */
    private volatile TraceLevel traceLevel = TraceLevel.LOW;
    
    /**
     * Null means the headers section is left out of the log line, and likewise for cookieNames.
     */
    private volatile String[] headerNames;
    
    private volatile String[] cookieNames;
    
    public RequestTraceLoggingFilter() {}
    
    public RequestTraceLoggingFilter(KimWebProperties.WebTrace trace) {
    	this(trace.getLevel(), trace.getHeaders(), trace.getCookies());
    }
    
    /**
     * A null level becomes LOW. A null or empty array is stored as null. A non-empty array is
     * copied through Arrays.asList and toArray, so later changes to the caller's array do not
     * reach the filter.
     */
    public RequestTraceLoggingFilter(TraceLevel traceLevel, String[] headerNames, String[] cookieNames) {
    	this.traceLevel = traceLevel == null ? TraceLevel.LOW : traceLevel;
    	
    	Collection<String> heads = null;
    	Collection<String> cookies = null;
    	
    	if (headerNames != null && headerNames.length > 0) {
    		heads = Arrays.asList(headerNames);
    	}
    	
    	if (cookieNames != null && cookieNames.length > 0) {
    		cookies = Arrays.asList(cookieNames);
    	}
    	
    	if (CollectionUtils.isEmpty(heads)) {
    		this.headerNames = null;
    	} else {
    		this.headerNames = heads.toArray(new String[heads.size()]);
    	}
    	
    	if (CollectionUtils.isEmpty(cookies)) {
    		this.cookieNames = null;
    	} else {
    		this.cookieNames = cookies.toArray(new String[cookies.size()]);
    	}
    	
    }
    
    /**
     * GenericFilterBean's afterPropertiesSet would call initFilterBean when the filter is a Spring
     * bean. Overriding it means initFilterBean runs only from the servlet container's init with a
     * real FilterConfig.
     */
    @Override
    public void afterPropertiesSet() throws ServletException {
        // nothing to do
    }
    
	@Override
	protected void initFilterBean() throws ServletException {
		FilterConfig config = getFilterConfig();
		
		if (config != null) {
			String configLevel = config.getInitParameter(CONFIG_TRACE_LEVEL);
			if (!StringUtils.isEmpty(configLevel)) {
				// The value must match a TraceLevel constant name exactly. Otherwise valueOf
				// throws IllegalArgumentException and filter initialisation fails.
				traceLevel = TraceLevel.valueOf(configLevel);
			}
			
			// StringUtils.split returns null for a missing parameter and drops empty tokens, so an
			// absent or blank value keeps the constructor's names. Tokens are not trimmed: "Host,
			// Accept" gives "Host" and " Accept".
			if (ArrayUtils.isNotEmpty(StringUtils.split(config.getInitParameter(CONFIG_HEADER_NAMES), SPLIT_CHAR))) {
				headerNames = StringUtils.split(config.getInitParameter(CONFIG_HEADER_NAMES), SPLIT_CHAR);
			} 
			if (ArrayUtils.isNotEmpty(StringUtils.split(config.getInitParameter(CONFIG_COOKIE_NAMES), SPLIT_CHAR))) {
				cookieNames = StringUtils.split(config.getInitParameter(CONFIG_COOKIE_NAMES), SPLIT_CHAR);
			}
		}
	}

	@Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain filterChain)
            throws ServletException, IOException {

        // When the trace logger is not at info level, no wrapping or buffering happens at all.
        if (!TRACE_LOGGER.isInfoEnabled()) {
        	filterChain.doFilter(request, response);
            return;
        }
        
        String req = null;
    	String resp = null;
    	Date start = new Date();
        
        HttpServletRequest newRequest = request;
        HttpServletResponse newResponse = response;
        
        try {
        	if (traceLevel == TraceLevel.HIGH) {
        		newRequest = toBufferedRequestWrapperIfOptional(request);
        		newResponse = toBufferedResponseWrapperIfOptional(request, response);
        		
        		req = loggingRequest(newRequest);
        		
        	} else if (traceLevel == TraceLevel.MEDIUM) {
        		newRequest = toBufferedRequestWrapperIfOptional(request);
        		
        		req = loggingRequest(newRequest);
        		
        	} else {
        		req = loggingRequest(newRequest);
        	}
        	
        	// The possibly wrapped objects go down the chain, so downstream code reads the
        	// buffered request body and writes into the buffered response.
        	filterChain.doFilter(newRequest, newResponse);
        	
        } finally {
        	
        	// This runs in finally, so a line is logged even when the chain throws. A response
        	// body is read only when the response was actually wrapped.
        	if (newResponse instanceof BufferedResponseWrapper) {
        		resp = loggingResponse((BufferedResponseWrapper)newResponse);
        	}
        	
        	long time = System.currentTimeMillis() - start.getTime();
        	
        	// A null response string means the response was not buffered. An empty string means it
        	// was buffered but nothing was written.
        	if (resp == null) {
        		TRACE_LOGGER.info("{}. On time: {}ms", req, time);
        		
        	} else if (resp.length() == 0) {
        		TRACE_LOGGER.info("{}, without any response body. On time: {}ms", req, time);
        		
        	} else {
        		
        		TRACE_LOGGER.info("{}, with response body: {}. On time: {}ms", req, resp, time);
        	}
        	
        }
    }
	
	/**
	 * Convert original HttpServletRequest, with bufferring request content, for reusing request body
	 * 
	 * @param request {@link HttpServletRequest}
	 * @return Request may be original or {@link BufferedRequestWrapper}
	 * @throws IOException
	 */
	private static HttpServletRequest toBufferedRequestWrapperIfOptional(HttpServletRequest request) throws IOException {
		// Multipart requests are never buffered, even at MEDIUM or HIGH.
		return WebUtils.hasBody(request) && !WebUtils.isMultipartRequest(request) ? 
    			new BufferedRequestWrapper(request) : request;
	}
	
	/**
	 * Convert original {@link HttpServletResponse}
	 * 
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return Response may be original or {@link BufferedResponseWrapper}
	 * @throws IOException
	 */
	private static HttpServletResponse toBufferedResponseWrapperIfOptional(HttpServletRequest request, 
			HttpServletResponse response) throws IOException {
		String accept = request.getHeader("Accept");
		if (accept == null) {
			return response;
		}
		
		if (!accept.contains(ACCEPT_TYPE_JSON) && !accept.contains(ACCEPT_TYPE_XML)) {
			return response;
		}
		
		return new BufferedResponseWrapper(response);
	}
    
    private String loggingRequest(HttpServletRequest request) throws IOException {
    	StringBuilder buf = new StringBuilder(100);
    	
    	buf.append("Start request by ").append(request.getMethod()).append(' ').append(request.getRequestURI());
		
		String queryString = request.getQueryString();
		if (StringUtils.isNotEmpty(queryString)) {
			buf.append('?').append(queryString);
		}
		
		buf.append(", with ip:").append(request.getRemoteAddr());
		
		if (headerNames != null) {
			buf.append(", with headers[");
			
			for (String headerName : headerNames) {
				// Entries are appended back to back with no separator between them. A header that
				// is absent is written as null.
				buf.append(headerName).append(':').append(request.getHeader(headerName));
			}
			
			buf.append(']');
		}
		
		if (cookieNames != null) {
			buf.append(", with cookies[");
			
			for (String cookieName : cookieNames) {
				buf.append(cookieName).append('=').append(WebUtils.getCookieValue(request, cookieName));
			}
			
			buf.append(']');
		}
		
		// Reading the body consumes the buffered content. Both the reader and the stream are reset
		// afterwards so that the chain can read the body from the start.
		if (request instanceof BufferedRequestWrapper) {
			// 记录body
			buf.append(", with request body: ").append(IOUtils.toString(request.getReader()));
			
			// reset reader
			request.getReader().reset();
			request.getInputStream().reset();
		}
		
		return buf.toString();
    }
    
    private String loggingResponse(BufferedResponseWrapper response) throws UnsupportedEncodingException {
    	byte[] bytes = response.toBufferedByteArray();
    	
		// Decoded with the response's own encoding, or UTF-8 when it declares no charset. An
		// unsupported encoding throws from here.
		String contentType = response.getContentType();
		String charset = StringUtils.containsIgnoreCase(contentType, "charset=") ? response.getCharacterEncoding() : "UTF-8";
		// A null or empty buffer gives "", which doFilterInternal logs as "without any response
		// body".
		return ArrayUtils.isEmpty(bytes) ? "" : new String(bytes, charset);
    }
}

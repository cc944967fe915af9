/*
 * Turns an exception raised by a request into a result, choosing between an HTML error-page branch
 * and a body branch. process logs the cause, unwraps reflection and Spring nesting wrappers, reads
 * the trace id from the logging MDC, and then calls one of two abstract hooks. The choice rests on
 * the handler (the result is cached per Method in a concurrent map shared by all requests) and on
 * the Accept header. The static setters write the request attributes an error page reads. The
 * nested default handler forwards page requests to the server error path and wraps other results
 * in a ResponseEntity.
 */
package com.solmeno.boot.web.mvc.processor.exception;

import com.solmeno.boot.configuration.property.KimWebProperties;
import com.solmeno.boot.web.TraceConstants;
import com.solmeno.boot.web.mvc.annotation.KimResponseBody;
import com.solmeno.boot.web.resolver.error.WebStatusResolvable;
import com.solmeno.boot.web.resolver.exception.ExceptionResolvable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.http.HttpProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.core.NestedCheckedException;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.servlet.mvc.condition.ProducesRequestCondition;

public abstract class AbstractMvcExceptionProcessor {

    private final static Logger log = LoggerFactory.getLogger(AbstractMvcExceptionProcessor.class);

    /**
     * 是否返回 Response Body 的映射
     */
    private final ConcurrentMap<Method, Boolean> responseBodyHandlerMap = new ConcurrentHashMap<>();

    /**
     * 是否页面请求
     */
    private final ProducesRequestCondition producesCondition = new ProducesRequestCondition("text/html");

    /**
     * MultipartException is itself a NestedRuntimeException but is excluded, so it is handed to
     * the hooks as-is rather than being replaced by its inner cause.
     */
    private static boolean isNestedException(final Throwable cause) {
        if (cause instanceof MultipartException) return false;
        return (cause instanceof NestedRuntimeException
                || cause instanceof NestedCheckedException);
    }

    /**
     * Unwraps recursively until neither rule applies. Example: an InvocationTargetException
     * holding a NestedRuntimeException whose cause is an IllegalStateException yields the
     * IllegalStateException. A nested exception with a null cause is returned itself.
     */
    private static Throwable extract(Throwable cause) {
        if (cause instanceof InvocationTargetException) {
            return extract(((InvocationTargetException) cause)
                    .getTargetException());
        }
        if (isNestedException(cause) && (cause.getCause() != null)) {
            return extract(cause.getCause());
        }
        return cause;
    }

    /**
     * The status_code and exception keys are the standard servlet error attributes that error
     * views and controllers read; the other setters use custom names under the same prefix, so
     * readers must match them exactly.
     */
    protected static void setStatusToRequest(final int status, final HttpServletRequest request) {
        request.setAttribute("javax.servlet.error.status_code", status);
    }

    protected static void setErrorToRequest(final Throwable cause, final HttpServletRequest request) {
        request.setAttribute("javax.servlet.error.exception", cause);
    }

    /**
     * Custom attribute name; whatever renders the error must look up this exact key.
     */
    protected static void setErrorMessageToRequest(final String message, final HttpServletRequest request) {
        request.setAttribute("javax.servlet.error.result", message);
    }

    protected static void setErrorDataToRequest(final Object data, final HttpServletRequest request) {
        request.setAttribute("javax.servlet.error.data", data);
    }

    protected static void setTraceIdToRequest(final String traceId, final HttpServletRequest request) {
        request.setAttribute("javax.servlet.request.trace_id", traceId);
    }

    private Boolean isResponseBodyHandler(final HandlerMethod handler) {
        Method method = handler.getMethod();
        Boolean result = Boolean.FALSE;
        if (method.isAnnotationPresent(KimResponseBody.class)
                || AnnotatedElementUtils.hasAnnotation(method.getDeclaringClass(), KimResponseBody.class)) {
            result = Boolean.TRUE;
        }
        if (method.isAnnotationPresent(ResponseBody.class)
                || AnnotatedElementUtils.hasAnnotation(method.getDeclaringClass(), ResponseBody.class)) {
            result = Boolean.TRUE;
        }
        // A ResponseEntity return type, or any subclass, counts even without annotations.
        if (ResponseEntity.class.isAssignableFrom(method.getReturnType())) {
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Two threads may compute the same key at once; the value depends only on the Method, so
     * putIfAbsent keeps an identical result either way.
     */
    private boolean matchResponseBodyHandler(final HandlerMethod handler) {
        Method key = handler.getMethod();
        Boolean value = this.responseBodyHandlerMap.get(key);
        if (value == null) {
            value = isResponseBodyHandler(handler);
            this.responseBodyHandlerMap.putIfAbsent(key, value);
        }
        return value;
    }

    /**
     * True only for requests that want HTML from a handler that does not produce a body.
     */
    protected boolean matchHtmlProduce(final HttpServletRequest request, final HandlerMethod handler) {
        // A null handler skips this check, leaving the decision to the Accept header alone.
        if (handler != null && matchResponseBodyHandler(handler)) return false;
        String accept = request.getHeader("Accept");
        if (StringUtils.isEmpty(accept) || "*/*".equals(accept)) return false;
        // Example: Accept "text/html,application/xhtml+xml" gives a non-empty matching condition,
        // so the result is true; Accept "application/json" gives null, so the result is false.
        ProducesRequestCondition condition = producesCondition
                .getMatchingCondition(request);
        return condition != null && !condition.isEmpty();
    }

    /**
     * Receives the unwrapped throwable; traceId is null when the MDC holds no trace key.
     */
    protected abstract Object handleExceptionOnNonPageRequest(final String traceId, final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler);

    protected abstract Object handleExceptionOnPageRequest(final String traceId, final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler);

    /**
     * Final, so the fixed order of logging, unwrapping and branching cannot be changed by
     * subclasses. The log holds the original cause with its wrappers, while the hooks get the
     * unwrapped one.
     */
    public final Object process(final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler) {
        log.error(cause.getMessage(), cause);
        Throwable throwable = extract(cause);
        Object result = null;
        String traceId = MDC.get(TraceConstants.MDC_TRACE_KEY);
        if (matchHtmlProduce(request, handler)) {
            result = this.handleExceptionOnPageRequest(traceId, throwable, request, response, handler);
        } else {
            result = this.handleExceptionOnNonPageRequest(traceId, throwable, request, response, handler);
        }
        return result;
    }

    /**
     * A page request forwards to the server error path with the error attributes set. A non-page
     * request returns the resolved body with the configured status, or the cause's own status when
     * it implements WebStatusResolvable.
     */
    public static class DefaultMvcExceptionHandler implements MvcExceptionProcessor {

        private final ServerProperties serverProperties;

        private final KimWebProperties kimWebProperties;

        private final HttpProperties httpProperties;

        private final ExceptionResolvable<?> exceptionResolver;

        public DefaultMvcExceptionHandler(final ServerProperties serverProperties, final KimWebProperties kimWebProperties, final HttpProperties httpProperties, final ExceptionResolvable<?> exceptionResolver) {
            this.serverProperties = serverProperties;
            this.kimWebProperties = kimWebProperties;
            this.httpProperties = httpProperties;
            this.exceptionResolver = exceptionResolver;
        }

        @Override
        public Object handleExceptionOnPageRequest(String traceId, final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler) {
            // The error page reads its status and exception from these attributes; the status is
            // the cause's own when it implements WebStatusResolvable, else 500.
            setStatusToRequest(cause instanceof WebStatusResolvable ? ((WebStatusResolvable) cause).getStatus() : HttpStatus.INTERNAL_SERVER_ERROR.value(), request);
            setErrorToRequest(cause, request);
            // The forward: prefix makes Spring MVC dispatch inside the server to the configured
            // error path, so the attributes set above reach the error page on the same request.
            return "forward:" + this.serverProperties.getError().getPath();
        }

        @Override
        public Object handleExceptionOnNonPageRequest(String traceId, Throwable cause, HttpServletRequest request, HttpServletResponse response, HandlerMethod handler) {
            // The resolver builds the body from the unwrapped cause; its form is up to the
            // ExceptionResolvable implementation.
            Object result = exceptionResolver.resolve(traceId, cause, request, response, handler);
            // The configured status is the fallback, used only when the cause does not carry its
            // own.
            HttpStatus status = this.kimWebProperties.getError().getHttpStatus();
            if (cause instanceof WebStatusResolvable) {
                // HttpStatus.valueOf throws IllegalArgumentException for a code with no enum
                // constant, so a cause reporting such a code makes this method throw.
                status = HttpStatus.valueOf(((WebStatusResolvable) cause).getStatus());
            }
            // Raw ResponseEntity because the resolver's body type is a wildcard.
            return new ResponseEntity(result, status);
        }
    }
}

package com.solmeno.boot.web.mvc.processor.exception;

import com.solmeno.boot.exception.SystemRuntimeException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.MethodParameter;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class ExternalMvcExceptionProcessor extends AbstractMvcExceptionProcessor implements ExceptionProcessor, InitializingBean {

    private final static Logger log = LoggerFactory.getLogger(ExternalMvcExceptionProcessor.class);

    /**
     * Delegate for the non-page branch; its page hook is not used here.
     */
    private final MvcExceptionProcessor exceptionHandler;

    private final RequestMappingHandlerAdapter requestMappingHandlerAdapter;

    private final RequestMappingHandlerMapping requestMappingHandlerMapping;

    /**
     * Return-type parameter (index -1) of proxyMethod; return value handlers need a
     * MethodParameter describing the return type.
     */
    private final MethodParameter bridgeMethodParameter;

    private HandlerMethodReturnValueHandlerComposite returnValueHandlers;

    public ExternalMvcExceptionProcessor(final MvcExceptionProcessor exceptionHandler,
                                         final RequestMappingHandlerAdapter requestMappingHandlerAdapter,
                                         final RequestMappingHandlerMapping requestMappingHandlerMapping) {
        this.exceptionHandler = exceptionHandler;
        this.requestMappingHandlerAdapter = requestMappingHandlerAdapter;
        this.requestMappingHandlerMapping = requestMappingHandlerMapping;
        // findMethod on getClass() also finds the inherited public method when this class is
        // subclassed.
        bridgeMethodParameter = MethodParameter.forExecutable(
                ReflectionUtils.findMethod(getClass(), "proxyMethod"), -1);
    }

    /**
     * Only its signature matters: the Object return type supplies the MethodParameter above.
     */
    public Object proxyMethod() {
        return null;
    }

    @Override
    public Object handleExceptionOnNonPageRequest(final String traceId, final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler) {
        return this.exceptionHandler.handleExceptionOnNonPageRequest(traceId, cause, request, response, handler);
    }

    /**
     * Returning null means page requests get no body here, so handle rethrows the cause unless the
     * response was already committed.
     */
    @Override
    protected Object handleExceptionOnPageRequest(final String traceId, final Throwable cause, final HttpServletRequest request, final HttpServletResponse response, final HandlerMethod handler) {
        return null;
    }

    @Override
    public void afterPropertiesSet() {
        // Copies the adapter's handler list once at startup; handlers added to the adapter later
        // are not seen.
        this.returnValueHandlers = new HandlerMethodReturnValueHandlerComposite().addHandlers(this.requestMappingHandlerAdapter.getReturnValueHandlers());
    }

    @Override
    public void handle(String traceId, Throwable cause, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HandlerMethod hm = null;
        try {
            // A failed lookup is only logged: hm stays null and the page-or-body choice then rests
            // on the Accept header alone.
            HandlerExecutionChain hec = this.requestMappingHandlerMapping.getHandler(request);
            if (hec != null && hec.getHandler() instanceof HandlerMethod) {
                hm = (HandlerMethod) hec.getHandler();
            }
        } catch (Exception ex) {
            log.warn("Handler Execution Chain error {}", ex.getLocalizedMessage());
        }
        Object result = null;
        try {
            result = this.process(cause, request, response, hm);
        } catch (SystemRuntimeException ex) {
            Throwable t = ex.getCause();
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            if (t instanceof ServletException) {
                throw (ServletException) t;
            }
            throw ex;
        }
        // Only ResponseEntity results are written; any other result, including null from the page
        // branch, skips straight to the commit check.
        if (result instanceof ResponseEntity) {
            ModelAndViewContainer mavContainer = new ModelAndViewContainer();
            ServletWebRequest webRequest = new ServletWebRequest(request, response);
            // The wrapper reports the result's runtime class rather than proxyMethod's Object, so
            // handlers that select on an HttpEntity parameter type accept it.
            MethodParameter returnType = new MethodParameterExtend(bridgeMethodParameter, result);
            try {
                this.returnValueHandlers.handleReturnValue(result, returnType, mavContainer, webRequest);
            } catch (Exception ex) {
                if (log.isWarnEnabled()) {
                    log.warn("Failed to handle return value on Authentication Error!!!", ex);
                }
                // Keeps runtime and servlet exceptions as they are and wraps any other checked
                // exception in ServletException to fit the method signature.
                if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
                if (ex instanceof ServletException) {
                    throw (ServletException) ex;
                }
                throw new ServletException(ex);
            }
        }
        // If nothing was committed (for example a page request, or a written body still buffered),
        // the original cause, not the unwrapped one, is rethrown so the container's error handling
        // takes over.
        if (!response.isCommitted()) {
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof ServletException) {
                throw (ServletException) cause;
            }
            throw new ServletException(cause);
        }
    }

    /**
     * Copies the original parameter but overrides the reported type with the return value's class,
     * falling back to the declared type when the value is null.
     */
    private static final class MethodParameterExtend extends MethodParameter {

        private final Object returnValue;

        MethodParameterExtend(final MethodParameter original, final Object returnValue) {
            super(original);
            this.returnValue = returnValue;
        }

        @Override
        public Class<?> getParameterType() {
            return returnValue != null ? returnValue.getClass() : super.getParameterType();
        }
    }
}

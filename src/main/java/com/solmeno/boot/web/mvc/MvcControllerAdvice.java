/*
 * A global controller advice that catches every Throwable thrown from controller handling and
 * passes it to the inherited process method. Its two hook overrides, one for page requests and one
 * for non-page requests, forward each call unchanged to the injected MvcExceptionProcessor.
 */
package com.solmeno.boot.web.mvc;

import com.solmeno.boot.web.mvc.annotation.AutoDetectHandlerMethod;
import com.solmeno.boot.web.mvc.processor.exception.AbstractMvcExceptionProcessor;
import com.solmeno.boot.web.mvc.processor.exception.MvcExceptionProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.method.HandlerMethod;

/**
 * 全局 MVC 的异常处理器。<br />
 * 要注意的是，该类并不能抓取所有方式的 Exception，比如 WEB 容器中 Filter 抛出的异常就不能被抓取到。
 */
@ControllerAdvice
public class MvcControllerAdvice extends AbstractMvcExceptionProcessor implements Ordered {

    private final MvcExceptionProcessor exceptionHandler;

    public MvcControllerAdvice(MvcExceptionProcessor exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE is the lowest precedence, so any other ordered controller advice that
        // handles the same exception is tried first.
        return Integer.MAX_VALUE;
    }

    @Override
    protected Object handleExceptionOnNonPageRequest(
            String traceId, Throwable cause,
            HttpServletRequest request,
            HttpServletResponse response, HandlerMethod handler) {
        // 委托给另外的处理器进行处理
        return exceptionHandler.handleExceptionOnNonPageRequest(traceId, cause, request, response, handler);
    }

    @Override
    protected Object handleExceptionOnPageRequest(
            String traceId, Throwable cause,
            HttpServletRequest request,
            HttpServletResponse response, HandlerMethod handler) {
        // 委托给另外的处理器进行处理
        return exceptionHandler.handleExceptionOnPageRequest(traceId, cause, request, response, handler);
    }

    /**
     * With no explicit types, the handled exception type is taken from the Throwable parameter, so
     * every exception type matches. The handler argument is supplied through the
     * AutoDetectHandlerMethod annotation.
     */
    @ExceptionHandler
    public Object handleException(
            Throwable cause,
            HttpServletRequest request,
            HttpServletResponse response,
            @AutoDetectHandlerMethod HandlerMethod handler) {

        return process(cause, request, response, handler);
    }
}

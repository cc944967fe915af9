package com.solmeno.boot.web.resolver.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;

/**
 * Maps an exception raised in a controller method to a result of type T, tagged with the trace ID.
 */
@FunctionalInterface
public interface ExceptionResolvable<T> {

    /**
     * @param traceId 全局事务ID
     * @param cause   异常
     * @param req     请求
     * @param resp    响应
     * @param handler controller 方法
     * @return 异常处理结果
     */
    T resolve(String traceId, Throwable cause, HttpServletRequest req, HttpServletResponse resp, HandlerMethod handler);

}

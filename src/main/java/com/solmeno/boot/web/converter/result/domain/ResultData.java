/*
 * Uniform response body with a trace id, an error code, a message and the data. getTraceId and
 * getMessage implement ResultResolvable.
 */
package com.solmeno.boot.web.converter.result.domain;

import com.solmeno.boot.web.resolver.result.ResultResolvable;

import java.io.Serializable;

/**
 * 统一响应体: 链路id, 错误码, 本地化消息与数据
 */
public class ResultData<T> implements ResultResolvable, Serializable {
    private static final long serialVersionUID = 1L;

    private String traceId;

    private String code;

    private String message;

    private T data;

    /**
     * Success form: code and message are null, and only the trace id and data are set.
     */
    public ResultData(String traceId, T data) {
        this(traceId, null, null, data);
    }

    public ResultData(String traceId, String code, String message, T data) {
        this.traceId = traceId;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    /**
     * Only the trace id has a setter; code, message and data are fixed once the object is built.
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

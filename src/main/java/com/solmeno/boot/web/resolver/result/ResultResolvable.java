package com.solmeno.boot.web.resolver.result;

/**
 * Exposes the trace ID and localized message of a result.
 */
public interface ResultResolvable {

    /**
     * 获取全局事务ID
     *
     * @return String
     */
    String getTraceId();

    /**
     * 获取本地化消息描述
     *
     * @return String
     */
    String getMessage();

}

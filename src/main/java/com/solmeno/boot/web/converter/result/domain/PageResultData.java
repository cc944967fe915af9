/*
 * Success body whose data is one Page; code and message stay null.
 */
package com.solmeno.boot.web.converter.result.domain;

/**
 * 分页响应体, 数据为一页记录
 */
public class PageResultData<T> extends ResultData<Page<T>> {
    private static final long serialVersionUID = 1L;

    public PageResultData(String traceId, Page<T> page) {
        super(traceId, page);
    }
}

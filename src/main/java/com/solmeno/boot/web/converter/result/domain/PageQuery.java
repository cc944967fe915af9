/*
 * Holds paging parameters with defaults of page 1 and 10 rows per page. The getters fall back to
 * those defaults when a setter stored null, so callers never receive null.
 */
package com.solmeno.boot.web.converter.result.domain;

import java.io.Serializable;

/**
 * 分页查询实现
 *
 */
public class PageQuery implements IPageQuery, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 页码
     */
    private Long pageNum = 1L;

    /**
     * 每页条数
     */
    private Long pageSize = 10L;

    @Override
    public Long getPageNum() {
        // No range check is made, so zero or negative values pass through unchanged.
        return pageNum == null ? 1L : pageNum;
    }

    @Override
    public Long getPageSize() {
        return pageSize == null ? 10L : pageSize;
    }

	@Override
	public void setPageNum(Long pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public void setPageSize(Long pageSize) {
		this.pageSize = pageSize;
	}
}

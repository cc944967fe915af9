/*
 * Holds one page of query results with its position and totals; every field is a plain value set
 * by whoever builds the page, and nothing here checks that the values agree.
 */
package com.solmeno.boot.web.converter.result.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果: 当前页, 每页条数, 总条数, 总页数与当前页记录
 */
public class Page<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Page number of this page, as set by the builder; the paging test expects 1 for the first
     * page.
     */
    private long current;

    private long size;

    private long total;

    /**
     * Not derived here: with total 3 and size 2 the paging test expects 2, so the builder must set
     * it.
     */
    private long pages;

    /**
     * The rows of this page only, at most size of them, not all total rows.
     */
    private List<T> records;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getPages() {
        return pages;
    }

    public void setPages(long pages) {
        this.pages = pages;
    }

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }
}

/*
 * Combines paging and sorting by forwarding every method to an inner PageQuery and SortQuery. Page
 * defaults and the mapping of sort field and order therefore come entirely from those two classes.
 */
package com.solmeno.boot.web.converter.result.domain;

import java.io.Serializable;

/**
 * 分页排序查询实现
 */
public class PageSortQuery implements IPageSortQuery, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both delegates are package-private and created eagerly, so a new instance works without any
     * setup. Both are Serializable, so they serialize along with this object.
     */
    PageQuery pageQuery = new PageQuery();
    SortQuery sortQuery = new SortQuery();

    @Override
    public Long getPageNum() {
        return pageQuery.getPageNum();
    }

    @Override
    public Long getPageSize() {
        return pageQuery.getPageSize();
    }
    
	@Override
	public void setPageNum(Long pageNum) {
		pageQuery.setPageNum(pageNum);
	}

	@Override
	public void setPageSize(Long pageSize) {
		pageQuery.setPageSize(pageSize);
	}
	
    @Override
    public String getSortField() {
        return sortQuery.getSortField();
    }
    
    @Override
    public String getSortDataField() {
        return sortQuery.getSortDataField();
    }

    @Override
    public String getSortOrder() {
        return sortQuery.getSortOrder();
    }

	@Override
	public void setSortField(String sortField) {
		sortQuery.setSortField(sortField);
	}

	@Override
	public void setSortOrder(String sortOrder) {
		sortQuery.setSortOrder(sortOrder);
	}
    
}

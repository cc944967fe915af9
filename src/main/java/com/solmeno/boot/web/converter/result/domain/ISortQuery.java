package com.solmeno.boot.web.converter.result.domain;

/**
 * 排序查询参数
 */
public interface ISortQuery {

    /**
     * @return 获取排序字段
     */
    String getSortField();

    /**
     * @return 获取排序字段,转下划线格式
     */
    String getSortDataField();

    /**
     * @return 排序方式（desc -- 降序；asc -- 升序）
     */
    String getSortOrder();
    
    /**
     * 设置排序字段
     */
    void setSortField(String sortField);
    
    /**
     * 排序方式（desc -- 降序；asc -- 升序）
     */
    void setSortOrder(String sortOrder);
}

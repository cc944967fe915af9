package com.solmeno.boot.web.converter.result.domain;

/**
 * 分页查询参数
 */
public interface IPageQuery {
    /**
     * @return 获取页码
     */
    Long getPageNum();

    /**
     * @return 获取每页条数
     */
    Long getPageSize();
    
    /**
     * 设置页码
     */
    void setPageNum(Long pageNum);
    
    /**
     * 设置每页条数
     */
    void setPageSize(Long pageSize);
}

package com.solmeno.boot.web.converter.result.domain;

/**
 * 分页排序查询参数
 */
public interface IPageSortQuery extends IPageQuery, ISortQuery {

}

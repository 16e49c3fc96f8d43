package com.ralreza.framework.export.excel.exports.query;

/**
 * 查询模型
 */
public class QueryModel {
    /**
     * 查询参数
     */
    private PageQuery pageQuery;

    /**
     * 查询方法
     */
    private PageQueryFunction queryFunction;

    /**
     * 构造函数
     *
     * @param pageQuery     查询参数
     * @param queryFunction 查询方法
     */
    public QueryModel(PageQuery pageQuery, PageQueryFunction queryFunction) {
        // Neither argument is checked for null here.
        this.pageQuery = pageQuery;
        this.queryFunction = queryFunction;
    }

    /**
     * 获取查询参数
     *
     * @return 查询参数
     */
    public PageQuery getPageQuery() {
        return pageQuery;
    }

    /**
     * 设置查询参数
     *
     * @param pageQuery 查询参数
     */
    public void setPageQuery(PageQuery pageQuery) {
        // Replacing the query parameters lets the same query function be called again with a
        // different page.
        this.pageQuery = pageQuery;
    }

    /**
     * 获取查询方法
     *
     * @return 查询方法
     */
    public PageQueryFunction getQueryFunction() {
        return queryFunction;
    }

    /**
     * 设置查询方法
     *
     * @param queryFunction 查询方法
     */
    public void setQueryFunction(PageQueryFunction queryFunction) {
        this.queryFunction = queryFunction;
    }
}

package com.ralreza.framework.export.excel.exports.query;

/**
 * 分页查询参数（以上一页最后一条数据的id为游标）
 */
public class PageQuery {
    /**
     * 数据对象的id属性名
     */
    private String idName;

    /**
     * 每页数量
     */
    private int pageSize;

    /**
     * 已导出的最后一条数据的id，首页查询前为null
     */
    private Long id;

    /**
     * 构造函数
     *
     * @param idName   数据对象的id属性名
     * @param pageSize 每页数量
     */
    public PageQuery(String idName, int pageSize) {
        // The cursor id starts as null, so the first page is queried without one.
        this.idName = idName;
        this.pageSize = pageSize;
    }

    /**
     * 获取id属性名
     *
     * @return id属性名
     */
    public String getIdName() {
        return idName;
    }

    /**
     * 获取每页数量
     *
     * @return 每页数量
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 获取游标id
     *
     * @return 已导出的最后一条数据的id
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置游标id
     *
     * @param id 已导出的最后一条数据的id
     */
    public void setId(Long id) {
        // With page size 2 over ids 1 to 5, the paged export test sees the cursor go null, 2, 4.
        this.id = id;
    }
}

package com.ralreza.framework.export.excel.exports.query;

import java.util.List;
import java.util.function.Function;

/**
 * 分页查询方法
 */
public interface PageQueryFunction extends Function<PageQuery, List<?>> {
}

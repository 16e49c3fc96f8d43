/*
 * Maps an Integer flag to display text: null gives an empty string, 1 gives 是, and any other
 * value, such as 0 or 2, gives 否.
 */
package com.ralreza.framework.export.excel.exports.valuefunction;

import java.util.function.Function;

/**
 * 以 Integer 表示的布尔类型导出数据处理，1 为是，其他为否
 */
public class BooleanIntegerExportFunction implements Function<Integer, String> {
    @Override
    public String apply(Integer value) {
        return value == null ? "" : value == 1 ? "是" : "否";
    }
}

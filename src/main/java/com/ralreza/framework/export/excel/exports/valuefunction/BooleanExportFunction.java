/*
 * Turns a Boolean cell value into display text: null gives an empty string, true gives 是 and false
 * gives 否.
 */
package com.ralreza.framework.export.excel.exports.valuefunction;

import java.util.function.Function;

/**
 * Boolean 类型导出数据处理
 */
public class BooleanExportFunction implements Function<Boolean, String> {
    @Override
    public String apply(Boolean value) {
        return value == null ? "" : value ? "是" : "否";
    }
}

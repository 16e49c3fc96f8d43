/*
 * Maps cell text exactly equal to 是 to 1, and any other value, including null, to 0.
 */
package com.ralreza.framework.export.excel.imports.valuefunction;

import java.util.function.Function;

/**
 * 布尔转Integer（对应1、0）
 *
 */
public class BooleanIntegerImportFunction implements Function<String,Integer> {
    @Override
    public Integer apply(String value) {
        return "是".equals(value) ? 1 : 0;
    }
}

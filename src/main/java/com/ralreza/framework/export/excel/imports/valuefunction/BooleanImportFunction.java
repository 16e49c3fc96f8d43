/*
 * Maps cell text exactly equal to 是 to true, and any other value, including null, to false.
 */
package com.ralreza.framework.export.excel.imports.valuefunction;

import java.util.function.Function;

/**
 * 布尔转换（逻辑实现：是，对应true；否，对应false）
 *
 */
public class BooleanImportFunction implements Function<String, Boolean> {
    @Override
    public Boolean apply(String value) {
        return "是".equals(value);
    }
}

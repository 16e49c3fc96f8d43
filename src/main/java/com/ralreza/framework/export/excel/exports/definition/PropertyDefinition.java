/*
 * Names one data column of the export, with an optional untyped value transform and an optional
 * style function. The style function receives the streaming workbook and a value and returns a
 * CellStyle. The private constructor only copies the builder's fields, and build validates by
 * rejecting an empty name.
 */
package com.ralreza.framework.export.excel.exports.definition;

import com.ralreza.framework.export.exception.ExportException;
import com.ralreza.framework.export.utils.StringUtils;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * excel属性定义
 */
public class PropertyDefinition {

    /**
     * 属性名
     */
    private String name;

    /**
     * 属性值处理方法
     */
    private Function valueFunction;

    /**
     * 导出数据样式处理方法
     */
    private BiFunction<SXSSFWorkbook, Object, CellStyle> styleFunction;

    private PropertyDefinition(Builder builder) {
        this.name = builder.name;
        this.valueFunction = builder.valueFunction;
        this.styleFunction = builder.styleFunction;
    }

    public String getName() {
        return name;
    }

    public Function getValueFunction() {
        return valueFunction;
    }

    public BiFunction<SXSSFWorkbook, Object, CellStyle> getStyleFunction() {
        return styleFunction;
    }

    public static class Builder {
        private String name;

        private Function valueFunction;

        private BiFunction<SXSSFWorkbook, Object, CellStyle> styleFunction;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The raw Function type lets any transform be set, such as the classes in the
         * valuefunction package, with its input type unchecked at compile time.
         */
        public Builder valueFunction(Function valueFunction) {
            this.valueFunction = valueFunction;
            return this;
        }

        public Builder styleFunction(BiFunction<SXSSFWorkbook, Object, CellStyle> styleFunction) {
            this.styleFunction = styleFunction;
            return this;
        }

        public PropertyDefinition build() {
            // The name is checked with StringUtils.isEmpty; a failing name throws ExportException
            // and no definition is created.
            if (StringUtils.isEmpty(name)) {
                throw new ExportException("属性名不能为空");
            }

            return new PropertyDefinition(this);
        }
    }
}

/*
 * Holds one column's import settings: the bean property a cell is written to, whether that cell
 * must be non-empty, and an optional function applied to the raw cell value first. Instances come
 * only from the nested Builder, whose build rejects an empty name. The column's position in the
 * definition's list decides which cell it reads.
 */
package com.ralreza.framework.export.excel.imports.definition;

import com.ralreza.framework.export.exception.ExportException;
import com.ralreza.framework.export.utils.StringUtils;

import java.util.function.Function;

/**
 * 列定义
 *
 */
public class ColumnDefinition {

    /**
     * 属性名
     */
    private String name;

    /**
     * 是否必填
     */
    private boolean required;

    /**
     * 值转换Function
     */
    private Function valueFunction;

    private ColumnDefinition(Builder builder) {
        name = builder.name;
        required = builder.required;
        valueFunction = builder.valueFunction;
    }


    public String getName() {
        return name;
    }


    public boolean isRequired() {
        return required;
    }


    /**
     * A raw Function, so it receives whatever the cell reader produced (a trimmed String, a Date,
     * a Boolean or null), and its result is handed straight to the property setter.
     */
    public Function getValueFunction() {
        return valueFunction;
    }



    public static class Builder {

        /**
         * 属性名
         */
        private String name;

        /**
         * 是否必填
         */
        private boolean required;

        /**
         * 值转换Function
         */
        private Function valueFunction;

        public Builder() {
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder required(boolean val) {
            required = val;
            return this;
        }

        public Builder valueFunction(Function val) {
            valueFunction = val;
            return this;
        }

        public ColumnDefinition build() {
            if(StringUtils.isEmpty(name)){
                throw new ExportException("属性名不能为空");
            }
            return new ColumnDefinition(this);
        }
    }
}

/*
 * Holds a sheet title's text and the number of rows it spans, created only through the nested
 * Builder. Width is not a builder option: it starts at zero and changes only through setWidth.
 */
package com.ralreza.framework.export.excel.exports.definition;

/**
 * 标题定义
 */
public class TitleDefinition {

    /**
     * 标题名称
     */
    private String name;

    /**
     * 标题所占行数
     */
    private int height;

    /**
     * 标题所占列数，由导出定义设置为属性个数
     */
    private int width;

    private TitleDefinition(Builder builder) {
        this.name = builder.name;
        this.height = builder.height;
    }

    public String getName() {
        return name;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static class Builder {
        private String name;

        /**
         * 默认占一行
         */
        private int height = 1;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each call returns a new instance that copies the builder's current name and height, so
         * later builder calls do not change titles already built.
         */
        public TitleDefinition build() {
            return new TitleDefinition(this);
        }
    }
}

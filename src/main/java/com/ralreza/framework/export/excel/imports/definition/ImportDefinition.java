/*
 * Describes how one sheet maps to model objects: which sheet, the zero-based first data row, the
 * class instantiated per row, the ordered column definitions, and whether rows are converted on a
 * pool of threadNumber threads. It has no setters and is made only by the nested Builder, which
 * supplies defaults and checks that a class and columns were given.
 */
package com.ralreza.framework.export.excel.imports.definition;

import com.ralreza.framework.export.exception.ImportException;
import com.ralreza.framework.export.utils.CollectionUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 导入定义
 *
 */
public class ImportDefinition<T> {

    /**
     * sheet名称
     */
    private String sheetName;

    /**
     * 导入起始行(从0开始，默认偏移1行)
     */
    private int startIndex;

    /**
     * Model类型
     */
    private Class<T> modelClass;

    /**
     * 列定义
     */
    private List<ColumnDefinition> columns;

    /**
     * 是否异步转换
     */
    private boolean parallel;

    /**
     * 线程数（调整范围：并发线程数、CPU核心数）
     */
    private int threadNumber;

    private ImportDefinition(Builder<T> builder) {
        sheetName = builder.sheetName;
        startIndex = builder.startIndex;
        modelClass = builder.modelClass;
        columns = builder.columns;
        parallel = builder.parallel;
        threadNumber = builder.threadNumber;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public Class<T> getModelClass() {
        return modelClass;
    }

    public List<ColumnDefinition> getColumns() {
        return columns;
    }

    public boolean isParallel() {
        return parallel;
    }

    public int getThreadNumber() {
        return threadNumber;
    }

    /**
     * Defaults are startIndex 1, so row 0 is skipped as a header; parallel false; and threadNumber
     * equal to the runtime's processor count, which the reader uses only when parallel is set.
     */
    public static class Builder<T> {

        /**
         * sheet名称
         */
        private String sheetName;

        /**
         * 导入起始行(从0开始)
         */
        private int startIndex = 1;

        /**
         * Model类型
         */
        private Class<T> modelClass;

        /**
         * 列定义
         */
        private List<ColumnDefinition> columns;

        /**
         * 是否异步转换
         */
        private boolean parallel;

        /**
         * 线程数（调整范围：并发线程数、CPU核心数）
         */
        private int threadNumber = Runtime.getRuntime().availableProcessors();

        public Builder() {
        }

        public Builder<T> sheetName(String val) {
            sheetName = val;
            return this;
        }

        public Builder<T> startIndex(int val) {
            startIndex = val;
            return this;
        }

        public Builder<T> modelClass(Class<T> val) {
            modelClass = val;
            return this;
        }

        public Builder<T> columns(List<ColumnDefinition> val) {
            columns = val;
            return this;
        }

        public Builder<T> parallel(boolean val) {
            parallel = val;
            return this;
        }

        public Builder<T> threadNumber(int val) {
            threadNumber = val;
            return this;
        }

        /**
         * Replaces any earlier columns with one plain column per name, in list order, none
         * required and without a value function. An empty name in the list makes
         * ColumnDefinition's build throw.
         */
        public Builder<T> simpleColumns(List<String> list) {
            columns = list.stream().map(item -> new ColumnDefinition.Builder().name(item).build())
                    .collect(Collectors.toList());
            return this;
        }


        /**
         * sheetName, startIndex and threadNumber are passed through as set. An empty sheetName
         * leads the reader to pick the sheet by its position.
         */
        public ImportDefinition<T> build() {
            if (modelClass == null) {
                throw new ImportException("未指定modelClass");
            }
            if (CollectionUtils.isEmpty(columns)) {
                throw new ImportException("columns属性不能为空");
            }
            return new ImportDefinition<>(this);
        }
    }
}

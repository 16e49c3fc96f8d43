/*
 * Holds the settings for one sheet export, built only through the nested Builder: sheet name, an
 * optional title, header label trees, the ordered property columns, child definitions, a style
 * factory, and the window, compression and package-size numbers. Builder.build checks that the
 * leaf columns of the labels match the property count one for one. The private constructor then
 * copies the builder's references and stretches the title across every property column. The
 * row-index getters derive the layout from the top down: title rows, then header rows sized by the
 * deepest label tree, then data.
 */
package com.ralreza.framework.export.excel.exports.definition;

import com.ralreza.framework.export.excel.exports.themestyle.DefaultStyleFunctionFactory;
import com.ralreza.framework.export.excel.exports.themestyle.StyleFunctionFactory;
import com.ralreza.framework.export.exception.ExportException;
import com.ralreza.framework.export.utils.CollectionUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 导出定义
 */
public class ExportDefinition {

    public static final int MAX_ROW = 1048576;

    /**
     * sheet名称
     */
    private String sheetName;

    /**
     * 标题定义
     */
    private TitleDefinition title;

    /**
     * 标头定义
     */
    private List<LabelDefinition> labels;

    /**
     * 属性定义
     */
    private List<PropertyDefinition> properties;

    /**
     * 子定义
     */
    private List<ExportDefinition> childrenDefinitions;

    /**
     * 主题样式方法工厂
     */
    private StyleFunctionFactory styleFunctionFactory;

    /**
     * 缓存行数
     */
    private int windowSize;

    /**
     * 是否进行zip压缩
     */
    private boolean compress;

    /**
     * 压缩分包大小
     */
    private int packageSize;

    /**
     * Fields take the builder's references as they are, so the lists are shared with whoever
     * passed them in. The title's width is set here to the property count. Because this changes
     * the TitleDefinition object itself, one title reused in several definitions ends up with the
     * width of the last one built.
     */
    private ExportDefinition(Builder builder) {
        this.sheetName = builder.sheetName;
        this.title = builder.title;
        this.labels = builder.labels;
        this.properties = builder.properties;
        this.childrenDefinitions = builder.childrenDefinitions;
        this.styleFunctionFactory = builder.styleFunctionFactory;
        this.windowSize = builder.windowSize;
        this.compress = builder.compress;
        this.packageSize = builder.packageSize;
        if (title != null) {
            this.title.setWidth(properties.size());

        }
    }

    public String getSheetName() {
        return sheetName;
    }

    public TitleDefinition getTitle() {
        return title;
    }

    public List<LabelDefinition> getLabels() {
        return labels;
    }

    public List<PropertyDefinition> getProperties() {
        return properties;
    }

    public List<ExportDefinition> getChildrenDefinitions() {
        return childrenDefinitions;
    }

    public StyleFunctionFactory getStyleFunctionFactory() {
        return styleFunctionFactory;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public boolean isCompress() {
        return compress;
    }

    public int getPackageSize() {
        return packageSize;
    }

    /**
     * Header rows equal the height of the tallest label tree; with no labels this is 0, so data
     * then starts right at the header start row.
     */
    public int getHeaderHeight() {
        return labels.stream().map(LabelDefinition::getHeight).max(Integer::compareTo).orElse(0);
    }

    /**
     * 获取表头宽度
     *
     * @return 表头所占列的宽度
     */
    public int getHeaderWidth() {
        // Sum of all labels' columns; e.g. labels of width 1, 3 and 2 give 6.
        return labels.stream().map(LabelDefinition::getWidth).reduce((pre, cur) -> pre + cur).orElse(0);
    }

    /**
     * 获取表头起始行下标
     *
     * @return 表头起始行下标
     */
    public int getHeaderBeginRowIndex() {
        // Without a title the header starts at row 0; otherwise it starts at title height plus
        // one, so the simple one-row title puts the header at row 2.
        return getTitle() == null ? 0 : getTitle().getHeight() + 1;
    }

    /**
     * 获取数据起始行下标
     *
     * @return 数据起始行下标
     */
    public int getDataBeginRowIndex() {
        // Data follows the header rows; for example, a one-row title (header at row 2) and a
        // two-level label tree give data starting at row 4.
        return getHeaderBeginRowIndex() + getHeaderHeight();
    }

    public static class Builder {
        private String sheetName;

        private TitleDefinition title;

        private List<LabelDefinition> labels;

        private List<PropertyDefinition> properties;

        private List<ExportDefinition> childrenDefinitions;

        /**
         * The defaults below hold unless the matching setter is called; passing null to
         * styleFunctionFactory replaces the default factory with null.
         */
        private StyleFunctionFactory styleFunctionFactory = new DefaultStyleFunctionFactory();

        private int windowSize = 100;

        private boolean compress = false;

        private int packageSize = 200000;

        public Builder sheetName(String sheetName) {
            this.sheetName = sheetName;
            return this;
        }

        public Builder title(TitleDefinition title) {
            this.title = title;
            return this;
        }

        public Builder labels(List<LabelDefinition> labels) {
            this.labels = labels;
            return this;
        }

        public Builder properties(List<PropertyDefinition> properties) {
            this.properties = properties;
            return this;
        }

        public Builder childrenDefinitions(List<ExportDefinition> childrenDefinitions) {
            this.childrenDefinitions = childrenDefinitions;
            return this;
        }

        public Builder styleFunctionFactory(StyleFunctionFactory functionFactory) {
            this.styleFunctionFactory = functionFactory;
            return this;
        }

        public Builder windowSize(int windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public Builder compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder packageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        /**
         * Builds a plain title of height 1 from just its name, replacing any title set before.
         */
        public Builder simpleTitle(String title) {
            this.title = new TitleDefinition.Builder().name(title).height(1).build();
            return this;
        }

        public Builder simpleLabels(List<String> labels) {
            // Each name becomes a childless label one column wide, so the number of names must
            // equal the number of properties for build to pass.
            this.labels = labels.stream().map(label -> new LabelDefinition.Builder().name(label).build()).collect(Collectors.toList());
            return this;
        }

        public Builder simpleProperties(List<String> properties) {
            // Each name goes through PropertyDefinition.Builder.build, so an empty name throws
            // ExportException here rather than in build.
            this.properties = properties.stream().map(property -> new PropertyDefinition.Builder().name(property).build()).collect(Collectors.toList());
            return this;
        }

        public ExportDefinition build() {
            // The check runs only when CollectionUtils.isEmpty is false for both lists. For
            // example, label A (no children) and label B with two children span 3 columns, so
            // exactly 3 properties pass and 2 throw ExportException.
            if (!CollectionUtils.isEmpty(this.properties)
                    && !CollectionUtils.isEmpty(this.labels)
                    && this.properties.size() != this.labels.stream().map(LabelDefinition::getWidth).reduce((pre, cur) -> pre + cur).orElse(0)) {
                throw new ExportException("labels属性与properties属性未一一对应");
            }

            return new ExportDefinition(this);
        }
    }
}

/*
 * Describes one header cell as a tree: a label with children spans the columns of all its leaves
 * and the rows down to its deepest leaf. Width and height are recomputed recursively from the
 * children lists on every call. A required label with no style of its own gets a
 * RequiredStyleFunction.
 */
package com.ralreza.framework.export.excel.exports.definition;

import com.ralreza.framework.export.excel.exports.themestyle.RequiredStyleFunction;
import com.ralreza.framework.export.excel.exports.themestyle.StyleFunction;
import com.ralreza.framework.export.utils.CollectionUtils;

import java.util.List;

/**
 * 标头定义
 */
public class LabelDefinition {

    /**
     * 标头名称，如果是多行标头，次属性表示上级标头名称
     */
    private String name;

    /**
     * 主题样式方法
     */
    private StyleFunction styleFunction;

    /**
     * 下级标头定义
     **/
    private List<LabelDefinition> children;

    /**
     * 字段是否必输
     */
    private boolean required;

    /**
     * An explicit style function always wins over the required default; the required flag is kept
     * either way.
     */
    private LabelDefinition(Builder builder) {
        this.name = builder.name;
        this.styleFunction = builder.styleFunction;
        this.children = builder.children;
        this.required = builder.required;
        if (this.styleFunction == null && builder.required) {
            this.styleFunction = new RequiredStyleFunction();
        }
    }

    public String getName() {
        return name;
    }

    public StyleFunction getStyleFunction() {
        return styleFunction;
    }

    public List<LabelDefinition> getChildren() {
        return children;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * 获取标头宽度
     *
     * @return 标头宽度
     */
    public int getWidth() {
        return getWidth(children);
    }

    /**
     * Counts leaves: a list that CollectionUtils.isEmpty reports empty counts as one column,
     * otherwise the children's widths are summed. For example, children X (a leaf) and Y with two
     * leaves give 1 + 2 = 3.
     */
    private int getWidth(List<LabelDefinition> children) {
        if (CollectionUtils.isEmpty(children)) {
            return 1;
        }

        return children.stream().map(item -> getWidth(item.getChildren())).reduce((pre, cur) -> pre + cur).orElse(0);

    }

    /**
     * 获取标头高度
     *
     * @return 标头高度
     */
    public int getHeight() {
        return getHeight(children);
    }

    private int getHeight(List<LabelDefinition> children) {
        if (CollectionUtils.isEmpty(children)) {
            return 1;
        }

        // Adds one row for this level to the deepest child; for example, children X (a leaf) and Y
        // with two leaves give 1 + max(1, 2) = 3 rows.
        return 1 + children.stream().map(item -> getHeight(item.getChildren())).max(Integer::compareTo).orElse(0);
    }


    public static class Builder {
        private String name;

        private StyleFunction styleFunction;

        private List<LabelDefinition> children;

        private boolean required;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder styleFunction(StyleFunction style) {
            this.styleFunction = style;
            return this;
        }

        public Builder children(List<LabelDefinition> children) {
            this.children = children;
            return this;
        }

        public Builder required(boolean required) {
            this.required = required;
            return this;
        }

        public LabelDefinition build() {
            return new LabelDefinition(this);
        }
    }
}

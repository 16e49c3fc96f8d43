package com.ralreza.framework.export.excel.exports.themestyle;

/**
 * 主题样式方法工厂
 */
public interface StyleFunctionFactory {
    /**
     * 获取标题样式方法
     *
     * @return 样式方法
     */
    StyleFunction getTitleStyleFunction();

    /**
     * 获取标头样式方法
     *
     * @return 样式方法
     */
    StyleFunction getHeaderStyleFunction();

    /**
     * 获取数据样式方法
     *
     * @return 样式方法
     */
    StyleFunction getDataStyleFunction();
}

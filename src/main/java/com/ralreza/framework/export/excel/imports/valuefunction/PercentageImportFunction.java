/*
 * Turns percentage text into a BigDecimal after removing every % sign. With the default (true, 2),
 * the number is divided by 100 and rounded half-up to scale decimals, so "12.345%" becomes 0.12.
 * With isOrigin false, the stripped number is returned unchanged and scale is unused. Empty text
 * gives null, and non-numeric text makes the BigDecimal constructor throw NumberFormatException.
 */
package com.ralreza.framework.export.excel.imports.valuefunction;

import com.ralreza.framework.export.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Function;

/**
 * 百分数值转换
 *
 */
public class PercentageImportFunction implements Function<String, BigDecimal> {

    /**
     * 是否是原始值，处理：原始值转换成百分数/百分数值转换原始值
     */
    private boolean isOrigin;

    /**
     * 保留值
     */
    private int scale;

    public PercentageImportFunction(){
        this(true,2);
    }

    /**
     * 百分数处理函数
     *
     * @param isOrigin 是否是原始值（处理：原始值转换成百分数/百分数值转换原始值）
     * @param scale    保留小数值
     */
    public PercentageImportFunction(boolean isOrigin, int scale) {
        this.isOrigin = isOrigin;
        this.scale = scale;
    }

    @Override
    public BigDecimal apply(String value) {
        return StringUtils.isEmpty(value) ? null :
                (isOrigin ? new BigDecimal(value.replace("%", "")).divide(new BigDecimal("100"), scale, RoundingMode.HALF_UP) :
                        new BigDecimal(value.replace("%", "")));
    }
}

/*
 * Renders a BigDecimal as percent text. It multiplies by 100 when the value is a raw fraction,
 * rounds half up to the set number of decimals and appends %. The no-argument form multiplies and
 * keeps 2 decimals.
 */
package com.ralreza.framework.export.excel.exports.valuefunction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Function;

/**
 * 百分比类型导出数据处理
 */
public class PercentageExportFunction implements Function<BigDecimal, String> {

    private boolean isOrigin;

    /**
     * 几分位精度
     */
    private int scale;

    public PercentageExportFunction() {
        this(true, 2);
    }

    /**
     * 构造函数
     *
     * @param isOrigin 原始未乘100数据，true：未乘，需要乘100；false：已乘100，不再乘
     * @param scale    几分位百分比数据，更高的精度将设置为此精度
     */
    public PercentageExportFunction(boolean isOrigin, int scale) {
        this.isOrigin = isOrigin;
        this.scale = scale;
    }

    @Override
    public String apply(BigDecimal value) {
        //如果为null,返回
        if (value == null) {
            return "";
        }

        //如果数据未乘100，则先乘100
        if (isOrigin) {
            value = value.multiply(new BigDecimal("100"));
        }
        // For example, with the defaults 0.12345 becomes 12.34500, then rounds to 12.35, giving
        // 12.35%; with isOrigin false, 12.3 becomes 12.30%.
        value = value.setScale(scale, RoundingMode.HALF_UP);

        return value.toString() + "%";
    }
}

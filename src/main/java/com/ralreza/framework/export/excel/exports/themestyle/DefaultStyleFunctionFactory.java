/*
 * Supplies the default style functions for the three kinds of cells: title, header and data. Each
 * function is a lambda or method reference that creates a new CellStyle in the given workbook on
 * every apply, and the title and header functions also create a new Font. The private helpers add
 * the borders, the centering and the font. Nothing is cached, so each apply adds another style,
 * and possibly a font, to that workbook.
 */
package com.ralreza.framework.export.excel.exports.themestyle;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 默认主题样式方法工厂
 */
public class DefaultStyleFunctionFactory implements StyleFunctionFactory {

    /**
     * 标题样式：粗体、大号字体、居中
     */
    @Override
    public StyleFunction getTitleStyleFunction() {
        // The title style is centered with a 16-point bold font but has no borders.
        return workbook -> {
            CellStyle style = workbook.createCellStyle();
            center(style);
            style.setFont(boldFont(workbook, 16));
            return style;
        };
    }

    /**
     * 标头样式：粗体、居中、细边框
     */
    @Override
    public StyleFunction getHeaderStyleFunction() {
        return workbook -> {
            CellStyle style = borderedStyle(workbook);
            center(style);
            style.setFont(boldFont(workbook, 11));
            return style;
        };
    }

    /**
     * 数据样式：细边框
     */
    @Override
    public StyleFunction getDataStyleFunction() {
        // Data cells get the same thin borders as headers, but no centering and the default font.
        return DefaultStyleFunctionFactory::borderedStyle;
    }

    /**
     * 创建细边框样式
     *
     * @param workbook 工作簿
     * @return 样式
     */
    private static CellStyle borderedStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        return style;
    }

    /**
     * 水平、垂直居中
     *
     * @param style 样式
     */
    private static void center(CellStyle style) {
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
    }

    /**
     * 创建粗体字体
     *
     * @param workbook 工作簿
     * @param points   字号
     * @return 字体
     */
    private static Font boldFont(Workbook workbook, int points) {
        Font font = workbook.createFont();
        font.setBold(true);
        font.setFontHeightInPoints((short) points);
        return font;
    }
}

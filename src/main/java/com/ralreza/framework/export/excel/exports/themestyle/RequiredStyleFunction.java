/*
 * Marks required headers: it takes a fresh default header style for the workbook and turns that
 * style's own font red, leaving other header styles in the workbook unchanged.
 */
package com.ralreza.framework.export.excel.exports.themestyle;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 必输标头样式：默认标头样式，字体为红色
 */
public class RequiredStyleFunction implements StyleFunction {
    @Override
    public CellStyle apply(Workbook workbook) {
        CellStyle style = new DefaultStyleFunctionFactory().getHeaderStyleFunction().apply(workbook);
        //标头样式的字体为本次新建，直接改为红色
        workbook.getFontAt(style.getFontIndexAsInt()).setColor(IndexedColors.RED.getIndex());
        return style;
    }
}

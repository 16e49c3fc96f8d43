package com.ralreza.framework.export.excel.exports.themestyle;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 必输标头样式：默认标头样式，字体为红色
 */
public class RequiredStyleFunction implements StyleFunction {
    @Override
    public CellStyle apply(Workbook workbook) {
        CellStyle style = new DefaultStyleFunctionFactory().getHeaderStyleFunction().apply(workbook);
        Font font = DefaultStyleFunctionFactory.boldFont(workbook, 11);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        return style;
    }
}

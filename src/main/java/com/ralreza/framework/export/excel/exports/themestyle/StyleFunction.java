package com.ralreza.framework.export.excel.exports.themestyle;

import java.util.function.Function;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 主题样式方法
 */
public interface StyleFunction extends Function<Workbook, CellStyle> {
}

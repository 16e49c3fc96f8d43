/*
 * Parses cell text into a Date using a SimpleDateFormat pattern, with yyyy-MM-dd as the default.
 * Empty text gives null, and text that fails to parse gives an ImportException carrying the value.
 */
package com.ralreza.framework.export.excel.imports.valuefunction;

import com.ralreza.framework.export.exception.ImportException;
import com.ralreza.framework.export.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

/**
 * 日期转换
 *
 */
public class DateImportFunction implements Function<String, Date> {

    /**
     * 日期格式
     */
    private String format;

    public DateImportFunction() {
        this("yyyy-MM-dd");
    }

    public DateImportFunction(String format) {
        this.format = format;
    }

    @Override
    public Date apply(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            // A new formatter is created on each call because SimpleDateFormat keeps parse state,
            // and parallel import can run one instance from several threads.
            return new SimpleDateFormat(format).parse(value);
        } catch (ParseException e) {
            throw new ImportException(String.format("日期转换异常：%s", value), e);
        }
    }
}

/*
 * Formats a Date as text with a SimpleDateFormat pattern, defaulting to yyyy-MM-dd, and turns null
 * into an empty string.
 */
package com.ralreza.framework.export.excel.exports.valuefunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

/**
 * 时间类型导出数据处理
 */
public class DateExportFunction implements Function<Date, String> {

    private String format;

    public DateExportFunction() {
        this("yyyy-MM-dd");
    }

    public DateExportFunction(String format) {
        this.format = format;
    }

    @Override
    public String apply(Date value) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // calls. An invalid pattern throws IllegalArgumentException only when the first non-null
        // date is formatted.
        return value == null ? "" : new SimpleDateFormat(format).format(value);
    }
}

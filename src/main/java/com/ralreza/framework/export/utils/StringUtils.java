package com.ralreza.framework.export.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空
     *
     * @param value 字符串
     * @return null或""时为true
     */
    public static boolean isEmpty(String value) {
        // No trimming is done, so "   " is not empty here.
        return value == null || value.isEmpty();
    }
}

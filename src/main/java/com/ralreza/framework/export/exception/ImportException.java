package com.ralreza.framework.export.exception;

/**
 * 导入异常
 */
public class ImportException extends RuntimeException {

    /**
     * 构造函数
     *
     * @param message 异常信息
     */
    public ImportException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message 异常信息
     * @param cause   异常原因
     */
    public ImportException(String message, Throwable cause) {
        // Unchecked. The message is expected to name the cell, for example 第3行第2列.
        super(message, cause);
    }
}

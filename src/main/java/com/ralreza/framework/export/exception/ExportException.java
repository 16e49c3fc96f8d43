package com.ralreza.framework.export.exception;

/**
 * 导出异常
 */
public class ExportException extends RuntimeException {

    /**
     * 构造函数
     *
     * @param message 异常信息
     */
    public ExportException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message 异常信息
     * @param cause   异常原因
     */
    public ExportException(String message, Throwable cause) {
        // Unchecked. The cause keeps the underlying error, such as an IllegalAccessException from
        // ReflectUtils.
        super(message, cause);
    }
}

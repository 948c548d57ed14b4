package com.huawei.sis.exception;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 服务异常
 */
@Getter
@AllArgsConstructor
public class SisException extends Exception {
    /**
     * 错误码
     */
    private final String errorCode;

    /**
     * 错误信息
     */
    private final String errorMsg;
}

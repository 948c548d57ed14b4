package com.huawei.sis.bean.response;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 状态响应
 */
@Data
@AllArgsConstructor
public class StateResponse {
    /**
     * 状态
     */
    private String state;

    /**
     * 请求id
     */
    private String traceId;

    /**
     * 原因
     */
    private String reason;
}

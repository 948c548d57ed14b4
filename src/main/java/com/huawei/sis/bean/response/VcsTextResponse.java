package com.huawei.sis.bean.response;

import lombok.Data;

/**
 * 文本结果响应
 */
@Data
public class VcsTextResponse {
    /**
     * 响应类型
     */
    private String respType;

    /**
     * 请求id
     */
    private String traceId;

    /**
     * 原因
     */
    private String reason;
}

package com.huawei.sis.bean.response;

import lombok.Data;

/**
 * 字节结果响应
 */
@Data
public class VcsDataResponse {
    /**
     * 结果数据
     */
    private byte[] data;
}

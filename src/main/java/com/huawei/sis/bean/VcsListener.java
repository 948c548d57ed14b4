package com.huawei.sis.bean;

import com.huawei.sis.bean.response.StateResponse;
import com.huawei.sis.bean.response.VcsDataResponse;

/**
 * 回调监听器，由调用方实现
 */
public interface VcsListener {
    /**
     * 连接成功
     */
    void onTranscriptionConnect();

    /**
     * 开始转换
     */
    void onTranscriptionBegin(StateResponse stateResponse);

    /**
     * 收到数据
     */
    void onTranscriptionResponse(VcsDataResponse vcsDataResponse);

    /**
     * 转换结束
     */
    void onSTranscriptionEnd(StateResponse stateResponse);

    /**
     * 转换失败
     */
    void onTranscriptionFail(StateResponse stateResponse);

    /**
     * 连接关闭
     */
    void onTranscriptionClose();
}

/*
 * Holds the websocket status enum; each constant carries a lowercase description string, read
 * through a Lombok-generated getter.
 */
package com.huawei.sis.bean;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 枚举定义
 */
public class SisEnum {
    /**
     * websocket状态
     */
    @Getter
    @AllArgsConstructor
    public enum WebsocketStatus {
        STATE_INIT("init"),
        STATE_CONNECTED("connected"),
        STATE_START("start"),
        STATE_END("end"),
        STATE_ERROR("error"),
        STATE_CLOSE("close");

        /**
         * 状态描述
         */
        private final String status;
    }
}

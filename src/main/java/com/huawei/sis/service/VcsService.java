/*
 * Turns OkHttp WebSocket events into calls on a VcsListener while keeping a shared status field
 * and releasing latches that callers wait on. Each text frame is parsed as JSON, and its respType
 * sets the status: START, END, or ERROR and FATAL_ERROR. Binary frames go straight to the listener
 * as data. The connect latch is released on open, the send latch on START and the send-end latch
 * on END. Error, close and failure release every latch that is set. A latch has to be set through
 * its setter before the matching event, or that event passes without releasing it.
 */
package com.huawei.sis.service;

import com.huawei.sis.bean.SisEnum.WebsocketStatus;
import com.huawei.sis.bean.VcsListener;
import com.huawei.sis.bean.response.StateResponse;
import com.huawei.sis.bean.response.VcsDataResponse;
import com.huawei.sis.bean.response.VcsTextResponse;
import com.huawei.sis.exception.SisException;
import com.huawei.sis.util.JsonUtils;

import java.util.concurrent.CountDownLatch;

import lombok.Getter;
import lombok.Setter;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcsService extends WebSocketListener {
    /**
     * log
     */
    private static final Logger log = LoggerFactory.getLogger(VcsService.class);

    /**
     * websocket状态
     */
    @Getter
    @Setter
    private WebsocketStatus status;

    /**
     * 握手成功回调
     */
    @Setter
    private CountDownLatch connectLatch;

    /**
     * 发送开始，等待回调
     */
    @Setter
    private CountDownLatch sendLatch;

    /**
     * 发送结束，结束统计
     */
    @Setter
    private CountDownLatch sendEndLatch;

    /**
     * 回调监听器
     */
    private VcsListener vcsListener;

    /**
     * 构建vcsListener
     *
     * @param vcsListener vcsListener
     */
    public VcsService(final VcsListener vcsListener) {
        this.vcsListener = vcsListener;
        // Status stays STATE_INIT until onOpen runs, and callers can poll it through the getter.
        this.status = WebsocketStatus.STATE_INIT;
    }

    /**
     * 连接打开事件
     *
     * @param webSocket webSocket
     * @param response  response
     */
    @Override
    public void onOpen(final WebSocket webSocket, final Response response) {
        status = WebsocketStatus.STATE_CONNECTED;
        // The latch is optional. A caller that set it before connecting stays blocked in await
        // until this countDown.
        if (connectLatch != null) {
            connectLatch.countDown();
        }

        vcsListener.onTranscriptionConnect();

        log.debug("websocket connected");
    }


    /**
     * 连接关闭事件
     *
     * @param webSocket webSocket
     * @param code      code
     * @param reason    reason
     */
    @Override
    public void onClosing(final WebSocket webSocket, final int code, final String reason) {
        if (webSocket != null) {
            // Replies to the server's close with code 1000, normal closure, so OkHttp can finish
            // the close handshake.
            webSocket.close(1000, "normal");
        }
    }

    /**
     * 文本结果回调
     *
     * @param websocket websocket
     * @param text      text
     */
    @Override
    public void onMessage(final WebSocket websocket, final String text) {
        try {
            VcsTextResponse vcsTextResponse = JsonUtils.str2Obj(text, VcsTextResponse.class);
            // Each known type sets status, releases its own latch, then tells the listener through
            // a StateResponse that carries the trace id.
            switch (vcsTextResponse.getRespType()) {
                case "START": {
                    status = WebsocketStatus.STATE_START;
                    if (sendLatch != null) {
                        // The latch is released before the listener call, so the waiting thread is
                        // freed even if the listener throws.
                        sendLatch.countDown();
                    }
                    StateResponse stateResponse = new StateResponse("start", vcsTextResponse.getTraceId(),
                        "start to synthesis text");
                    vcsListener.onTranscriptionBegin(stateResponse);
                    break;
                }
                case "END": {
                    status = WebsocketStatus.STATE_END;
                    if (sendEndLatch != null) {
                        sendEndLatch.countDown();
                    }
                    StateResponse stateResponse = new StateResponse("end", vcsTextResponse.getTraceId(),
                        vcsTextResponse.getReason());
                    vcsListener.onSTranscriptionEnd(stateResponse);
                    break;
                }
                case "FATAL_ERROR":
                case "ERROR": {
                    status = WebsocketStatus.STATE_ERROR;
                    // An error releases every latch, not only the pending one, so no waiter stays
                    // blocked after the server reports failure.
                    clearLatch();
                    log.error("receive error resp from server {}", text);
                    // The raw frame text is passed as the message, so the listener gets the
                    // server's full error body.
                    StateResponse stateResponse = new StateResponse("error", vcsTextResponse.getTraceId(), text);
                    vcsListener.onTranscriptionFail(stateResponse);
                    break;
                }
                default:
                    // Unknown types are only logged, and status and latches are left unchanged.
                    log.warn("traceId {}, respType {}, is invalid", vcsTextResponse.getTraceId(),
                        vcsTextResponse.getRespType());
                    break;
            }
        } catch (SisException e) {
            // Parse failures are logged and dropped with no status change and no listener call, so
            // threads waiting on latches keep waiting.
            log.error("websocket response {} can't be prased, error_code is {}, error_msg is {}", text,
                e.getErrorCode(), e.getErrorMsg());
        }
    }

    /**
     * 字节结果回调
     *
     * @param webSocket  webSocket
     * @param byteString byteString
     */
    @Override
    public void onMessage(final WebSocket webSocket, final ByteString byteString) {
        // Binary frames skip status and latches. Each frame is copied into a byte array and
        // forwarded as one data response.
        byte[] data = byteString.toByteArray();
        VcsDataResponse vcsDataResponse = new VcsDataResponse();
        vcsDataResponse.setData(data);
        vcsListener.onTranscriptionResponse(vcsDataResponse);
    }

    /**
     * 关闭回调
     *
     * @param webSocket webSocket
     * @param code      code
     * @param reason    reason
     */
    @Override
    public void onClosed(final WebSocket webSocket, final int code, final String reason) {
        status = WebsocketStatus.STATE_CLOSE;
        // Closing also releases the latches, so an await cut short by the close returns. Callers
        // then read status to tell a finished run from a closed one.
        clearLatch();
        vcsListener.onTranscriptionClose();
        log.debug("websocket closed, {}", reason);
    }

    /**
     * 连接失败回调
     *
     * @param webSocket webSocket
     * @param t         t
     * @param response  response
     */
    @Override
    public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
        status = WebsocketStatus.STATE_ERROR;
        clearLatch();
        log.error("websocket connect failed", t);

        // A failure has no trace id, so an empty string is passed, and the status value comes from
        // the error state just set.
        StateResponse stateResponse = new StateResponse(status.getStatus(), "", t.getMessage());
        vcsListener.onTranscriptionFail(stateResponse);
    }

    /**
     * 释放等待中的所有锁
     */
    private void clearLatch() {
        // countDown on a latch already at zero does nothing, so releasing a latch that has already
        // fired is harmless.
        if (connectLatch != null) {
            connectLatch.countDown();
        }
        if (sendLatch != null) {
            sendLatch.countDown();
        }
        if (sendEndLatch != null) {
            sendEndLatch.countDown();
        }
    }
}

/*
 * Runs one websocket session from the command line. OkHttp connects to the URL in the first
 * argument with VcsService as the socket listener, and this class receives the callbacks that
 * VcsService forwards and prints them. main waits up to 10 seconds for the connect latch handed to
 * VcsService, then sends the second argument as one text message. It then waits up to 10 seconds
 * more for DONE_LATCH before it prints the final status and closes the socket.
 */
import com.huawei.sis.bean.VcsListener;
import com.huawei.sis.bean.response.StateResponse;
import com.huawei.sis.bean.response.VcsDataResponse;
import com.huawei.sis.service.VcsService;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * 示例：连接URL，发送文本并打印回调
 */
public class VcsExample implements VcsListener {
    /**
     * Static so that callbacks running on OkHttp threads can release the waiting main thread. With
     * a count of 1, whichever comes first, failure or close, ends the wait.
     */
    private static final CountDownLatch DONE_LATCH = new CountDownLatch(1);

    public void onTranscriptionConnect() {
        System.out.println("connected");
    }

    public void onTranscriptionBegin(StateResponse response) {
        System.out.println("begin " + response);
    }

    public void onTranscriptionResponse(VcsDataResponse response) {
        System.out.println("data " + new String(response.getData(), StandardCharsets.UTF_8));
    }

    public void onSTranscriptionEnd(StateResponse response) {
        System.out.println("end " + response);
    }

    public void onTranscriptionFail(StateResponse response) {
        System.out.println("fail " + response);
        DONE_LATCH.countDown();
    }

    public void onTranscriptionClose() {
        System.out.println("closed");
        DONE_LATCH.countDown();
    }

    public static void main(String[] args) throws InterruptedException {
        VcsService service = new VcsService(new VcsExample());
        CountDownLatch connectLatch = new CountDownLatch(1);
        service.setConnectLatch(connectLatch);

        OkHttpClient client = new OkHttpClient();
        WebSocket webSocket = client.newWebSocket(new Request.Builder().url(args[0]).build(), service);
        connectLatch.await(10, TimeUnit.SECONDS);
        webSocket.send(args[1]);
        DONE_LATCH.await(10, TimeUnit.SECONDS);
        System.out.println("status " + service.getStatus());
        webSocket.close(1000, "normal");
        // Shutting down OkHttp's dispatcher executor lets its worker threads end, so the program
        // can exit promptly.
        client.dispatcher().executorService().shutdown();
    }
}

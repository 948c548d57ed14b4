/*
 * Tests VcsService in two ways: through a real OkHttp websocket against a local mock server, or by
 * calling onMessage directly. Each test checks callbacks on a Mockito listener and the reported
 * status. Most tests also check that the connect, send and send-end latches were all counted down.
 */
package com.huawei.sis.service;

import static com.huawei.sis.bean.SisEnum.WebsocketStatus.*;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import com.huawei.sis.bean.VcsListener;
import com.huawei.sis.bean.response.StateResponse;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import stub.VcsServerStub;

public class VcsServiceTest {
    private final VcsListener listener = mock(VcsListener.class);

    private final CountDownLatch[] latches = new CountDownLatch[3];

    private VcsService newService() {
        // Fresh latches with count 1 make pending() start at 3, so it reaches 0 only if the
        // service released every latch.
        Arrays.setAll(latches, i -> new CountDownLatch(1));
        VcsService service = new VcsService(listener);
        service.setConnectLatch(latches[0]);
        service.setSendLatch(latches[1]);
        service.setSendEndLatch(latches[2]);
        return service;
    }

    private long pending() {
        return Arrays.stream(latches).mapToLong(CountDownLatch::getCount).sum();
    }

    @Test
    public void runsWholeSession() throws Exception {
        MockWebServer server = VcsServerStub.start(0);
        VcsService service = newService();
        // OkHttp queues the text until the handshake finishes, so the test sends without waiting
        // on the connect latch.
        new OkHttpClient().newWebSocket(new Request.Builder().url(server.url("/")).build(), service).send("hello");
        // Waits up to 5 seconds for close; the verifies below have no timeout and check at once.
        verify(listener, timeout(5000)).onTranscriptionClose();
        // One captor collects both the begin and end states in call order. getValue then returns
        // the last one captured, the end state, whose trace id both expected states reuse.
        ArgumentCaptor<StateResponse> states = ArgumentCaptor.forClass(StateResponse.class);
        verify(listener).onTranscriptionConnect();
        verify(listener).onTranscriptionBegin(states.capture());
        // The bytes are decoded with the platform default charset before comparing.
        verify(listener).onTranscriptionResponse(argThat(r -> "hello".equals(new String(r.getData()))));
        verify(listener).onSTranscriptionEnd(states.capture());
        String traceId = states.getValue().getTraceId();
        assertEquals(Arrays.asList(new StateResponse("start", traceId, "start to synthesis text"),
            new StateResponse("end", traceId, "NORMAL")), states.getAllValues());
        assertEquals(STATE_CLOSE, service.getStatus());
        assertEquals(0, pending());
        server.shutdown();
    }

    @Test
    public void failsOnErrorFrames() {
        for (String type : new String[] {"ERROR", "FATAL_ERROR"}) {
            VcsService service = newService();
            // The keys are snake_case because JsonUtils maps them to the response fields.
            String text = "{\"resp_type\":\"" + type + "\",\"trace_id\":\"t1\",\"error_code\":\"E1\"}";
            service.onMessage(null, text);
            // The text differs between the two iterations, so each verify on the shared mock
            // matches exactly one call. The expected reason is the whole raw frame.
            verify(listener).onTranscriptionFail(new StateResponse("error", "t1", text));
            assertEquals(STATE_ERROR, service.getStatus());
            assertEquals(0, pending());
        }
    }

    @Test
    public void ignoresUnknownAndUnparsableFrames() {
        VcsService service = newService();
        // PING is an unknown type and the next frame is not JSON. Neither may reach the listener
        // or move the status off init.
        service.onMessage(null, "{\"resp_type\":\"PING\"}");
        service.onMessage(null, "not json");
        verifyNoInteractions(listener);
        assertEquals(STATE_INIT, service.getStatus());
    }

    @Test
    public void failsWhenNothingListens() throws Exception {
        MockWebServer server = VcsServerStub.start(0);
        // Shutting down the server first makes the connection attempt fail. The service must still
        // report error and release all three latches.
        server.shutdown();
        VcsService service = newService();
        new OkHttpClient().newWebSocket(new Request.Builder().url(server.url("/")).build(), service);
        verify(listener, timeout(5000)).onTranscriptionFail(argThat(r -> "error".equals(r.getState())));
        assertEquals(STATE_ERROR, service.getStatus());
        assertEquals(0, pending());
    }
}

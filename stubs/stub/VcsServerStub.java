// Stand-in for the VCS server, which can't be had here: a websocket server on loopback. It answers
// each text with START, the text's bytes and END, then closes; blank text gets an ERROR frame.
package stub;

import java.io.IOException;
import java.util.UUID;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.ByteString;

public class VcsServerStub extends Dispatcher {
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                String head = "{\"trace_id\":\"" + UUID.randomUUID() + "\",\"resp_type\":";
                if (text.trim().isEmpty()) {
                    webSocket.send(head + "\"ERROR\",\"error_msg\":\"text is empty\"}");
                    return;
                }
                webSocket.send(head + "\"START\"}");
                webSocket.send(ByteString.encodeUtf8(text));
                webSocket.send(head + "\"END\",\"reason\":\"NORMAL\"}");
                webSocket.close(1000, "normal");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, "normal");
            }
        });
    }

    public static MockWebServer start(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new VcsServerStub());
        server.start(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + start(Integer.parseInt(args[0])).url("/"));
    }
}

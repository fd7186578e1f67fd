// Stand-in for the com.ok library, which no registry serves; it hands on to OkHttp.
package com.ok.client;

import com.ok.OkClient;
import com.ok.client.websocket.OnWebSocketMessageReceive;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient {

    private final String url;
    private OnWebSocketMessageReceive receiver;
    private WebSocket socket;

    public WebSocketClient(String url) {
        this.url = url;
    }

    public void setOnMessReceiver(OnWebSocketMessageReceive receiver) {
        this.receiver = receiver;
    }

    // Opens a new connection on each call.
    public void connect() {
        Request request = new Request.Builder().url(url).build();
        socket = OkClient.getInstance().getHttpClient().okHttp.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                receiver.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                receiver.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                receiver.onMessage(bytes.asByteBuffer());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                receiver.onClosing(code, reason);
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                receiver.onClosed(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                receiver.onFailure(t);
            }
        });
    }

    public void send(String text) {
        socket.send(text);
    }
}

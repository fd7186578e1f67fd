// Stand-in for the SDK's server, on MockWebServer.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class SdkHost {

    public final MockWebServer server = new MockWebServer();
    public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public SdkHost(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/v1/api/websocket/get".equals(request.getPath()))
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"host\":\"ws://127.0.0.1:" + server.getPort() + "/ws/\"}}");
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        System.out.println(text);
                        received.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        sockets.remove(webSocket);
                    }
                });
            }
        });
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    // SdkHost <port>, then sends each line typed to every open socket, "bin ..." as a binary frame.
    public static void main(String[] args) throws IOException {
        SdkHost host = new SdkHost(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + host.server.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            for (WebSocket socket : host.sockets) {
                if (line.startsWith("bin ")) socket.send(ByteString.encodeUtf8(line.substring(4)));
                else socket.send(line);
            }
        }
    }
}

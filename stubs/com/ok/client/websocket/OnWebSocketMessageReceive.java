// Stand-in for the com.ok library, which no registry serves.
package com.ok.client.websocket;

import java.nio.ByteBuffer;

public interface OnWebSocketMessageReceive {

    void onOpen();

    void onMessage(String message);

    void onMessage(ByteBuffer data);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable e);
}

/*
 * Receives the text and binary frames forwarded from the WebSocket.
 */
package com.uu.sdk.inter;

import java.nio.ByteBuffer;

public interface Message  {

    //WebSocket消息处理接口
    void onMessage(String message);

    void onMessage(ByteBuffer message);
}

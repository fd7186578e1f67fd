// Stand-in for the com.ok library, which no registry serves; it hands on to OkHttp.
package com.ok.client;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    // Shared with WebSocketClient.
    final OkHttpClient okHttp = new OkHttpClient();

    // null when the request fails
    public String get(String url) {
        try (Response response = okHttp.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }
}

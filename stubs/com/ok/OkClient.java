// Stand-in for the com.ok library, which no registry serves; it hands on to OkHttp.
package com.ok;

import com.ok.client.HttpClient;

public class OkClient {

    private static final OkClient instance = new OkClient();

    private final HttpClient httpClient = new HttpClient();

    public static OkClient getInstance() {
        return instance;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}

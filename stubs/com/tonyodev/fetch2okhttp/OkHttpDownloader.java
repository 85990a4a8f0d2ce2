// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2okhttp.OkHttpDownloader.
package com.tonyodev.fetch2okhttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Fetch download library's OkHttp downloader: runs a download's GET request on
 * the OkHttp client it was given.
 */
public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Blocking GET of url with the given headers; the caller closes the response.
     */
    public Response execute(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return client.newCall(builder.build()).execute();
    }
}

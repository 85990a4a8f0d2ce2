// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.Request.
package com.tonyodev.fetch2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Fetch download library's request: a URL, the file path to write and the
 * headers to send. Priority, network type and enqueue action are accepted; the stand-in has only
 * one of each.
 */
public class Request {
    final String url;
    final String file;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /**
     * Ignored here; Fetch keeps the priority on the request.
     */
    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void setEnqueueAction(EnqueueAction enqueueAction) {
    }

    /**
     * Adds a header sent with the request.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The request id, made from the URL and the file path.
     */
    public int getId() {
        return (url + file).hashCode();
    }
}

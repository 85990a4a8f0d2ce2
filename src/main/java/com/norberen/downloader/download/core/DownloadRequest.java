package com.norberen.downloader.download.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The address of a download. The constructor throws when the address cannot be parsed as a URL.
 */
public class DownloadRequest {

    private String url;

    public DownloadRequest(String url) throws MalformedURLException {
        // Parsed only as a check. The URL object is dropped and the text is kept exactly as given.
        new URL(url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}

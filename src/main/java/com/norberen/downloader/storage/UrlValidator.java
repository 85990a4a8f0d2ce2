package com.norberen.downloader.storage;

import java.util.Locale;

/**
 * Rules for probed URLs: which mime types and HTTP codes mean a page, a file, a redirect or an
 * error.
 */
public class UrlValidator {

    /**
     * Mime types that are not downloaded; a web page goes to the browser choice instead.
     */
    public static boolean isBlocked(String mimeType) {
        return isHtmlMimeType(mimeType);
    }

    /**
     * True for text/html and application/xhtml+xml, with or without parameters such as
     * "; charset=utf-8".
     */
    public static boolean isHtmlMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // Trimmed and lowercased, so " Text/HTML; charset=utf-8" matches.
        String type = mimeType.trim().toLowerCase(Locale.US);
        return type.startsWith("text/html") || type.startsWith("application/xhtml+xml");
    }

    /**
     * An attachment, a URL with a file extension that is not a page, or a non-text mime type.
     */
    public static boolean isDownloadable(String url, String mimeType, String contentDisposition) {
        // Checked first, so a declared attachment wins even over an HTML mime type.
        if (contentDisposition != null && contentDisposition.toLowerCase(Locale.US).contains("attachment")) {
            return true;
        }
        if (isHtmlMimeType(mimeType)) {
            return false;
        }
        if (url != null && UrlUtils.isDownloadable(url)) {
            return true;
        }
        // A null mime type is not downloadable here. Text types such as text/plain count only
        // through the URL check above.
        return mimeType != null && !mimeType.toLowerCase(Locale.US).startsWith("text/");
    }

    public static boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isRedirectCode(int statusCode) {
        return statusCode >= 300 && statusCode < 400;
    }

    /**
     * True for the HTTP errors that have their own message (DownloadTask.errorMessageResId):
     * 401, 403, 404, 407, 408 and any 5xx.
     */
    public static boolean niceStatusCode(int statusCode) {
        switch (statusCode) {
            case 401:
            case 403:
            case 404:
            case 407:
            case 408:
                return true;
            default:
                return statusCode >= 500 && statusCode < 600;
        }
    }

    /**
     * Trims the address and encodes any space left in it.
     */
    public static String cleanUrl(String url) {
        // Only spaces are encoded; every other character is left as it is.
        return url.trim().replace(" ", "%20");
    }
}

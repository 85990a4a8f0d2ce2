// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.Error.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's error: a code (getValue()), and for one failure
 * its throwable (getThrowable()) and HTTP response (getHttpResponse(), null unless the server answered).
 */
public final class Error {
    public static final Error UNKNOWN = new Error(-1, null, null);
    public static final Error UNKNOWN_HOST = new Error(1, null, null);
    public static final Error CONNECTION_TIMED_OUT = new Error(2, null, null);
    public static final Error NO_NETWORK_CONNECTION = new Error(3, null, null);
    public static final Error REQUEST_NOT_SUCCESSFUL = new Error(4, null, null);
    public static final Error FILE_NOT_CREATED = new Error(5, null, null);
    public static final Error FILE_NOT_FOUND = new Error(6, null, null);
    public static final Error FILE_ALLOCATION_FAILED = new Error(7, null, null);

    private final int value;
    private final Throwable throwable;
    private final HttpResponse response;

    private Error(int value, Throwable throwable, HttpResponse response) {
        this.value = value;
        this.throwable = throwable;
        this.response = response;
    }

    /** This error for one failure. */
    Error of(Throwable throwable, HttpResponse response) {
        return new Error(value, throwable, response);
    }

    public int getValue() {
        return value;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public HttpResponse getHttpResponse() {
        return response;
    }

    /**
     * The server's answer to a failed request.
     */
    public static final class HttpResponse {
        private final int code;

        HttpResponse(int code) {
            this.code = code;
        }

        /** The HTTP status. */
        public int getCode() {
            return code;
        }
    }
}

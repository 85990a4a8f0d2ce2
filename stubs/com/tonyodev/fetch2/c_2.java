// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.c_2.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's error: a code (a()), and for one failure its
 * throwable (b()) and HTTP response (c(), null unless the server answered).
 */
public final class c_2 {
    public static final c_2 UNKNOWN = new c_2(-1, null, null);
    public static final c_2 UNKNOWN_HOST = new c_2(1, null, null);
    public static final c_2 CONNECTION_TIMED_OUT = new c_2(2, null, null);
    public static final c_2 NO_NETWORK_CONNECTION = new c_2(3, null, null);
    public static final c_2 REQUEST_NOT_SUCCESSFUL = new c_2(4, null, null);
    public static final c_2 FILE_NOT_CREATED = new c_2(5, null, null);
    public static final c_2 FILE_NOT_FOUND = new c_2(6, null, null);
    public static final c_2 FILE_ALLOCATION_FAILED = new c_2(7, null, null);

    private final int value;
    private final Throwable throwable;
    private final HttpResponse response;

    private c_2(int value, Throwable throwable, HttpResponse response) {
        this.value = value;
        this.throwable = throwable;
        this.response = response;
    }

    /** This error for one failure. */
    c_2 of(Throwable throwable, HttpResponse response) {
        return new c_2(value, throwable, response);
    }

    public int a() {
        return value;
    }

    public Throwable b() {
        return throwable;
    }

    public HttpResponse c() {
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
        public int a() {
            return code;
        }
    }
}

// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.Fetch.
package com.tonyodev.fetch2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Stand-in for the Fetch download library's download manager, made by
 * Fetch.Impl.getInstance(config). Each enqueued request runs on a background thread (at most the configured number at once) through
 * the configured OkHttp downloader and is written to the request's path; every added listener
 * hears queued, started, progress, completed, error and cancelled on the main thread.
 */
public class Fetch {
    private final FetchConfiguration config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<FetchListener>();
    private final Map<Integer, AtomicBoolean> running = new ConcurrentHashMap<Integer, AtomicBoolean>();

    private Fetch(FetchConfiguration config) {
        this.config = config;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(config.concurrentLimit, config.concurrentLimit, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        });
        // Idle threads end, so a manager nobody uses any more keeps none.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    /**
     * Factory.
     */
    public static final class Impl {
        public static Fetch getInstance(FetchConfiguration config) {
            return new Fetch(config);
        }
    }

    /** Adds a listener that hears every download's events. */
    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    /** Removes a listener. */
    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Enqueues a request. func receives the request once it is queued; func2 receives the error
     * when the URL is not an http(s) URL. A download running under the same id is cancelled
     * first and the new one starts when it has stopped.
     */
    public void enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        final int id = request.getId();
        if (HttpUrl.parse(request.url) == null) {
            final Error error = Error.UNKNOWN.of(new IllegalArgumentException("Not an http(s) URL: " + request.url), null);
            mainHandler.post(() -> func2.call(error));
            return;
        }
        log("Enqueued " + id + ": " + request.url);
        final boolean connected = isConnected();
        final AtomicBoolean stop = new AtomicBoolean();
        final AtomicBoolean replaced = running.put(id, stop);
        if (replaced != null) {
            replaced.set(true);
        }
        mainHandler.post(() -> func.call(request));
        // Fetch sends onAdded before onQueued; this stub sends only onQueued.
        send(listener -> listener.onQueued(new Download(id, 0, -1), false));
        executor.execute(() -> {
            if (replaced != null) {
                // Waits until the replaced download has let go of the file.
                synchronized (replaced) {
                }
            }
            synchronized (stop) {
                download(request, id, connected, stop);
            }
            running.remove(id, stop);
        });
    }

    /**
     * Runs on a download thread. The error reported for an IOException is the one of the step
     * that was running.
     */
    private void download(Request request, int id, boolean connected, AtomicBoolean stop) {
        long done = 0;
        long total = -1;
        Error error = Error.UNKNOWN;
        Error.HttpResponse httpResponse = null;
        Response response = null;
        OutputStream out = null;
        try {
            if (stop.get()) {
                cancelled(id, done, total);
                return;
            }
            // Offline at enqueue time, this stub fails at once with NO_NETWORK_CONNECTION; Fetch
            // instead keeps the download queued until a network returns.
            if (!connected) {
                error = Error.NO_NETWORK_CONNECTION;
                throw new IOException("No network connection");
            }
            response = config.downloader.execute(request.url, request.headers);
            if (!response.isSuccessful()) {
                error = Error.REQUEST_NOT_SUCCESSFUL;
                httpResponse = new Error.HttpResponse(response.code());
                throw new IOException("HTTP " + response.code());
            }
            total = response.body().contentLength();
            error = Error.FILE_NOT_CREATED;
            File file = new File(request.file);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            final long size = total;
            send(listener -> listener.onStarted(new Download(id, 0, size), Collections.<DownloadBlock>emptyList(), 0));

            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            long start = System.nanoTime();
            long lastReport = start;
            while (true) {
                error = Error.UNKNOWN;
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                error = Error.FILE_ALLOCATION_FAILED;
                out.write(buffer, 0, read);
                done += read;
                if (stop.get()) {
                    cancelled(id, done, total);
                    return;
                }
                long now = System.nanoTime();
                if (now - lastReport >= config.progressInterval * 1000000L) {
                    lastReport = now;
                    progress(id, done, total, now - start);
                }
            }
            error = Error.FILE_ALLOCATION_FAILED;
            out.close();
            if (total < 0) {
                total = done;
            }
            progress(id, done, total, System.nanoTime() - start);
            final Download download = new Download(id, done, total);
            send(listener -> listener.onCompleted(download));
        } catch (UnknownHostException e) {
            fail(id, done, total, Error.UNKNOWN_HOST, e, null);
        } catch (SocketTimeoutException e) {
            fail(id, done, total, Error.CONNECTION_TIMED_OUT, e, null);
        } catch (Exception e) {
            fail(id, done, total, error, e, httpResponse);
        } finally {
            closeQuietly(out);
            closeQuietly(response);
        }
    }

    private void progress(int id, long done, long total, long nanos) {
        final Download download = new Download(id, done, total);
        final long perSecond = nanos > 0 ? done * 1000000000L / nanos : 0;
        final long eta = total > 0 && perSecond > 0 ? (total - done) * 1000L / perSecond : -1;
        send(listener -> listener.onProgress(download, eta, perSecond));
    }

    private void cancelled(int id, long done, long total) {
        final Download download = new Download(id, done, total);
        send(listener -> listener.onCancelled(download));
    }

    private void fail(int id, long done, long total, Error kind, final Throwable throwable, Error.HttpResponse httpResponse) {
        if (config.logger != null) {
            config.logger.e("Download " + id + " failed", throwable);
        }
        final Download download = new Download(id, done, total);
        final Error error = kind.of(throwable, httpResponse);
        send(listener -> listener.onError(download, error, throwable));
    }

    /** Delivers an event to every listener on the main thread. */
    private void send(final Event event) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                event.to(listener);
            }
        });
    }

    private interface Event {
        void to(FetchListener listener);
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void log(String message) {
        if (config.logger != null) {
            config.logger.d(message);
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}

package com.norberen.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.downloader.ui.navigation.NavigationItem;
import com.sun.net.httpserver.HttpServer;
import com.troypoint.downloader.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: start the app as the manifest does, reach a tab through the
 * navigation list, run the main looper until background work has answered, serve files locally.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static MainActivity start(Intent intent) {
        // setup runs create, start and resume; idle then runs what those steps posted to the main
        // looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static void idle() {
        // Only work already queued on the main looper runs. Results from background threads arrive
        // later, which is what waitFor is for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and runs the looper each time. The condition is checked before the
        // clock, so it still gets one last check after the deadline.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Clicks the tab's row in the navigation list, as a user does in the drawer. */
    public static void navigate(MainActivity activity, NavigationItem item) {
        ListView list = activity.findViewById(R.id.listView_navigation);
        // The row position is the item's index in getAll(). An item missing from that list gives
        // -1.
        int position = java.util.Arrays.asList(NavigationItem.getAll()).indexOf(item);
        // getView builds a fresh row view. The click goes through the list's item-click listener,
        // the same as a drawer tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first visible view under root whose text is the given text, or null. */
    public static View findByText(View root, String text) {
        // A hidden subtree is skipped, so text that is not on screen never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A server on 127.0.0.1 answering each path with the given status and body. */
    public static HttpServer serve(String path, int status, String contentType, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and url() reads that port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // For this HttpServer call, -1 means no body at all, while 0 would mean chunked. An
            // empty body is therefore sent as -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}

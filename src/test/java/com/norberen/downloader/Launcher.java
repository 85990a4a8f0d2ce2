/*
 * A helper run on demand that asserts nothing. It builds MainActivity from a launcher intent or,
 * when the url system property is set, from an ACTION_SEND text intent carrying that URL, and runs
 * the main looper. It then prints the visible texts of the window and of each showing dialog, and
 * saves a PNG of each under target. printTexts walks the view tree and writePicture draws a view
 * into a bitmap. Native graphics mode makes that drawing produce real pixels.
 */
package com.norberen.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as the manifest starts it (launcher intent, or ACTION_SEND with
 * the URL given as -Durl=...), prints the texts on the screen and writes target/screen.png.
 * Run only when asked: mvn test -Dtest=Launcher [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A missing or empty property keeps the launcher intent.
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        }
        // setup() drives the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs queued main-looper tasks so that views and dialogs posted during start exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("== Screen of " + activity.getClass().getSimpleName());
        printTexts(window, "  ");
        File png = new File("target/screen.png");
        writePicture(window, png);
        System.out.println("== Picture: " + png.getAbsolutePath());
        // Numbers the dialog pictures screen-dialog1.png, screen-dialog2.png and so on.
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs since dismissed, so only those still showing
            // are printed.
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                printTexts(dialog.getWindow().getDecorView(), "  ");
                png = new File("target/screen-dialog" + (++shown) + ".png");
                writePicture(dialog.getWindow().getDecorView(), png);
                System.out.println("== Picture: " + png.getAbsolutePath());
            }
        }
    }

    /**
     * Depth-first walk that prints a TextView's text, or its hint in parentheses when the text is
     * empty. A view that isn't VISIBLE is skipped with its whole subtree. Every level uses the
     * same indent.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + "(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePicture(View view, File file) throws Exception {
        // A view never laid out has size 0; it falls back to 1280×720 because createBitmap needs
        // positive sizes.
        int width = view.getWidth() > 0 ? view.getWidth() : 1280;
        int height = view.getHeight() > 0 ? view.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Base activity that turns the back key into a press-twice exit and swallows the menu key.
 */
package com.norberen.downloader.base;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.troypoint.downloader.R;

/**
 * Activity that only exits when the back key is pressed twice within five seconds.
 */
public class ExitConfirmActivity extends AppCompatActivity {

    long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // The first press always takes this branch because lastBackPressTime starts at 0. A second
        // press 3000 ms later exits, while one 6000 ms later only shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 5000) { // Press again to exit
            Toast.makeText(this, R.string.back_button_double_press_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key, so the superclass never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

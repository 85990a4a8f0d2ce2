/*
 * Copies a view's left, top, right and bottom padding into one instance and writes it back later;
 * null views are ignored, and restoring before any save applies zeros.
 */
package com.norberen.downloader.storage;

import android.view.View;

/**
 * Utility class for saving & restoring padding for views
 */
public class PaddingSaver {
 private int[] paddings = {0,0,0,0}; //left, top, right, bottom
 public PaddingSaver(){

 }
    public void savePadding(View view){
     if(view == null)
         return;

     paddings[0] = view.getPaddingLeft();
     paddings[1] = view.getPaddingTop();
     paddings[2] = view.getPaddingRight();
     paddings[3] = view.getPaddingBottom();
    }

    public void restorePadding(View view){
        if(view == null)
            return;

        view.setPadding(paddings[0], paddings[1], paddings[2],paddings[3]);
    }
}

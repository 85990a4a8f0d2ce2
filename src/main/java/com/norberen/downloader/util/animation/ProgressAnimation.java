package com.norberen.downloader.util.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar ;

    private float from;
    private float to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super() ;
        this.progressBar = progressBar ;
        this.from = from ;
        this.to = to ;
    }

    /**
     * Animates set progress as a nice transition
     */
    public static void setProgressSmooth(ProgressBar progressBar, float pct){
        // Decreases jump immediately; only increases are animated, over 300 ms.
        if(progressBar.getProgress() > pct){
            progressBar.setProgress((int)pct);
        }else{
            ProgressAnimation.animateProgress(progressBar, pct, 300);
        }
    }

    /**
     * Method that animates progress bar from it's current progress to a given percentage
     * @param pct The Percentage to animate to
     * @param duration How long to animate as a transition, in milliseconds
     */
    public static void animateProgress(ProgressBar progressBar, float pct, long duration){

        // Starts from the bar's current integer progress, so a running animation is replaced from
        // wherever it has reached.
        ProgressAnimation a = new ProgressAnimation(progressBar,progressBar.getProgress(), pct);
        a.setDuration(duration);
        progressBar.startAnimation(a);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear between from and to, e.g. from 20 to 60 at 0.5 gives 40; the cast truncates.
        float value = from + (to - from) * interpolatedTime ;
        progressBar.setProgress((int)value);
    }

}

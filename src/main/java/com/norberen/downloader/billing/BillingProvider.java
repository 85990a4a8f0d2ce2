/*
 * Holds one process-wide billing provider behind the static createInstance and getInstance, and
 * getInstance returns null until createInstance has run. Callers set a BillingCallback, call
 * onCreate and onResume from the activity, and then use loadPrices and purchase; the subclass
 * reports its results through that callback.
 */
package com.norberen.downloader.billing;

import android.app.Activity;

import com.norberen.downloader.billing.amazon.AmazonBillingProvider;

public abstract class BillingProvider
{
    private static BillingProvider instance;

    protected BillingCallback callback;

    public static BillingProvider getInstance()
    {
        return instance;
    }

    public static void createInstance(Activity context)
    {
        // createInstance always builds the Amazon provider, which its purchasing listener expects.
        instance = new AmazonBillingProvider();
    }

    /**
     * With callback populated
     */
    public abstract void loadPrices();


    /**
     * Produce purchase flow
     */
    public abstract void purchase(Activity context, int amount);

    public void setCallback(BillingCallback callback)
    {
        this.callback = callback;
    }

    public void onResume(Activity activity)
    {
    }

    public void onCreate(Activity activity)
    {
    }
}

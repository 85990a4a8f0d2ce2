package com.norberen.downloader.billing;

/**
 * For setting things up and refreshing the model
 */
public interface BillingCallback
{
   /**
    * Called once the available products are known.
    */
   void onVerified();

   void onPricesLoaded(String[] prices);
   void onPurchased();
}

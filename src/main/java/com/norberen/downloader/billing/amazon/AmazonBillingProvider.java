/*
 * Sells a fixed list of donation SKUs through the Amazon in-app purchasing service. onCreate sends
 * asynchronous requests for user data, product data and purchase updates. onResume registers an
 * AmazonPurchasingListener, and its responses come back into setMarketplace and setProducts
 * through BillingProvider.getInstance, so this object must be the installed instance. setProducts
 * marks the provider verified and fires onVerified, after which loadPrices and purchase can rely
 * on the products map, and each completed purchase is passed on as onPurchased.
 */
package com.norberen.downloader.billing.amazon;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.RequestId;
import com.norberen.downloader.billing.BillingProvider;
import com.norberen.downloader.storage.PriceFormatter;
import com.troypoint.downloader.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.log.AppLog;

public class AmazonBillingProvider extends BillingProvider
{
    /**
     * An index here is both the amount passed to purchase and the slot looked up by
     * getProductArray, so the order of this list matters.
     */
    public static final String[] DONATION_SKUS = new String[]{
            "com.example.downloader.donation1",
            "com.example.downloader.donation5",
            "com.example.downloader.donation10",
            "com.example.downloader.donation20",
            "com.example.downloader.donation50",
            "com.example.downloader.donation100"};


    /**
     * Empty until product data arrives, so isSkuAvailable is false for every SKU before then;
     * setProducts replaces the whole map.
     */
    Map<String, Product> products = new HashMap<String, Product>();
    String marketplace = "";
    /**
     * Set only by setProducts; purchase uses it to tell "still loading" apart from "SKU not
     * offered".
     */
    boolean verified = false;

    @Override
    public void loadPrices()
    {
        Product[] donations = getProductArray();
        String[] prices = new String[donations.length];
        for (int i = 0; i < donations.length; i++)
        {
            // The price is formatted with the marketplace, which stays empty until user data
            // arrives; a SKU missing from the products leaves a null entry, shown without price.
            prices[i] = PriceFormatter.format(donations[i] == null ? null : donations[i].getPrice(), getMarketplace());
            AppLog.debug("Setting localized donation amount to " + prices[i]);
        }

        // Prices reach the caller only through the callback; with no callback set, the formatted
        // list is dropped.
        if (callback != null) callback.onPricesLoaded(prices);
    }

    @Override
    public void purchase(Activity activity, int amount)
    {
        // amount must be a valid index into DONATION_SKUS (0 to 5); any other value throws
        // ArrayIndexOutOfBoundsException.
        if (isSkuAvailable(DONATION_SKUS[amount]))
        {
            // The result comes later, in the listener's onPurchaseResponse, not from this call.
            RequestId requestId = PurchasingService.purchase(DONATION_SKUS[amount]);
            AppLog.debug("onDonateButtonClick: requestId (" +
                    requestId +
                    ")");
        }
        else
        {
            int error;
            // Before product data has arrived every SKU looks unavailable, so the user is told
            // that verification is running rather than shown an error.
            if (!isVerified())
            {
                AppLog.info("AmazonIAP", "IAP Sku not verified");
                error = R.string.verification_running;
            }
            else
            {
                AppLog.info("AmazonIAP", "IAP Sku not available");
                error = R.string.error_oops_try_again;
            }

            Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
        }


    }

    public void setProducts(Map<String, Product> products)
    {

        verified = true;
        this.products = products;

        if(callback != null) { callback.onVerified(); }
    }

    public boolean isSkuAvailable(String key)
    {
        Set<String> productsSet = products.keySet();
        return productsSet.contains(key);
    }

    @Override
    public void onResume(Activity activity)
    {
        super.onResume(activity);

        // Registered again on each resume with the application context. onPurchaseSuccess reads
        // callback when a purchase completes, so a callback set after registration is still
        // reached.
        PurchasingService.registerListener(activity.getApplicationContext(),
                new AmazonPurchasingListener()
                {
                    @Override
                    public void onPurchaseSuccess()
                    {
                        if (callback != null)
                        {
                            callback.onPurchased();
                        }
                    }
                });

        AppLog.debug("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }


    public void setMarketplace(String marketplace)
    {
        this.marketplace = marketplace;
    }

    @Override
    public void onCreate(Activity activity)
    {
        super.onCreate(activity);

        // The answers to these three requests arrive on the listener registered in onResume.
        PurchasingService.getUserData(); //asynchronous process, get marketplace

        Set<String> productSkus = new HashSet<String>(Arrays.asList(DONATION_SKUS));
        AppLog.info("AmazonIAP", "get IAP ProductData");
        PurchasingService.getProductData(productSkus);

        PurchasingService.getPurchaseUpdates(false);
    }

    public Product[] getProductArray()
    {
        Product[] result = new Product[products.size()];
        // Slots follow DONATION_SKUS order, and the array length is the number of products
        // returned. Example: if only donation1, donation10 and donation50 came back, the length is
        // 3 and the result is [donation1, null, donation10].
        for (int i = 0; i < products.size() && i < DONATION_SKUS.length; i++)
        {
            Product temp = products.get(DONATION_SKUS[i]);
            if (temp != null)
            {
                result[i] = temp;
            }
        }

        return result;
    }

    public String getMarketplace()
    {
        return marketplace;
    }

    public boolean isVerified()
    {
        return verified;
    }
}

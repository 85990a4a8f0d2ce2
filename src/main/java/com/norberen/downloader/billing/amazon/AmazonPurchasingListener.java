/*
 * Receives the Amazon purchasing service's responses and sends them back into the app. Product
 * data goes to the provider's setProducts, and the user's marketplace goes to setMarketplace. A
 * successful purchase is marked fulfilled and then reported through the subclass's
 * onPurchaseSuccess. The provider is reached through BillingProvider.getInstance cast to
 * AmazonBillingProvider, so that must be the installed instance; purchase updates are only logged.
 */
package com.norberen.downloader.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.norberen.downloader.billing.BillingProvider;

import java.util.Map;
import java.util.Set;

import util.log.AppLog;

public abstract class AmazonPurchasingListener implements PurchasingListener
{


    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse)
    {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

        // Only SUCCESSFUL stores products. On FAILED or any other status the provider stays
        // unverified, and purchase keeps showing the verification message.
        switch (status)
        {
            case SUCCESSFUL:
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                for (final String s : unavailableSkus)
                {
                    AppLog.info("Unavailable SKU:" + s);
                }

                // The map is keyed by SKU, which is the key that isSkuAvailable and
                // getProductArray look up.
                Map<String, Product> products = productDataResponse.getProductData();
                for (final Product product : products.values())
                {
                    AppLog.info("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                            product.getTitle(),
                            product.getProductType(),
                            product.getSku(),
                            product.getPrice(),
                            product.getDescription());
                }

                ((AmazonBillingProvider) BillingProvider.getInstance()).setProducts(products);
                break;
            case FAILED:
                AppLog.info("ProductDataRequestStatus: FAILED");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        switch (status)
        {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                AppLog.debug("onPurchaseResponse: receipt json:" + receipt.toJSON());

                // The service is told that the receipt is fulfilled before onPurchaseSuccess runs.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                onPurchaseSuccess();
                break;
            // Any status other than SUCCESSFUL, such as a cancel or a failure, is only logged, and
            // onPurchaseSuccess is not called.
            default:
                AppLog.debug("onPurchaseResponse cancelled or failed");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        // Earlier purchases are not restored from this response; it is only logged.
        AppLog.debug("onPurchaseUpdatesResponse " + purchaseUpdatesResponse);
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse)
    {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        switch (status)
        {
            case SUCCESSFUL:

                final String userIdString = userDataResponse.getUserData().getUserId();
                // Only the marketplace is kept; loadPrices uses it to format prices, and the user
                // id is only logged.
                final String marketplace  = userDataResponse.getUserData().getMarketplace();
                ((AmazonBillingProvider) BillingProvider.getInstance()).setMarketplace(marketplace);
                AppLog.info("User data received: " + userIdString +", "+ marketplace);
                break;
            // When the request is not successful, the provider's marketplace stays empty.
            default:
                break;
        }
    }

    /**
     * Called after a successful purchase
     */
    public abstract void onPurchaseSuccess();

}

// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.PurchasingService.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Amazon in-app purchasing SDK's service. It is no store and takes no money: it
 * keeps the registered listener and answers each request later on the main thread (answers that
 * come before a listener is registered wait for it), each request with a new RequestId. User
 * data has the default locale's country as marketplace; product data comes from a catalogue that
 * is empty unless a test fills it (addProduct); a purchase answers FAILED unless a test sets the
 * next purchase's status (setNextPurchaseStatus). Nothing else makes a purchase succeed. The
 * static methods below the SDK's are for tests only; the app calls none of them.
 */
public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;
    private static final List<Answer> waiting = new ArrayList<Answer>();
    private static final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();
    private static PurchaseResponse.RequestStatus nextPurchaseStatus = PurchaseResponse.RequestStatus.FAILED;
    private static final List<String> fulfilledReceiptIds = new ArrayList<String>();
    private static final List<String> purchasedSkus = new ArrayList<String>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        List<Answer> answers = new ArrayList<Answer>(waiting);
        waiting.clear();
        for (Answer answer : answers) {
            post(answer);
        }
    }

    public static RequestId getUserData() {
        String country = Locale.getDefault().getCountry();
        // A locale without a country gives US.
        final UserData userData = new UserData("stand-in-user", country.isEmpty() ? "US" : country);
        return answer(l -> l.onUserDataResponse(
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
    }

    /**
     * Answers with the catalogue's products among skus; the other skus are unavailable.
     */
    public static RequestId getProductData(Set<String> skus) {
        final Map<String, Product> products = new LinkedHashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                products.put(sku, catalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        return answer(l -> l.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable)));
    }

    /**
     * Answers with no earlier purchases.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        // Ignores reset; the SDK returns all purchases when it is true and only newer ones
        // otherwise.
        return answer(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse()));
    }

    /**
     * Answers FAILED unless a test set the status of this purchase; a successful one has a
     * receipt for sku.
     */
    public static RequestId purchase(String sku) {
        purchasedSkus.add(sku);
        final PurchaseResponse.RequestStatus status = nextPurchaseStatus;
        nextPurchaseStatus = PurchaseResponse.RequestStatus.FAILED;
        final Receipt receipt = status == PurchaseResponse.RequestStatus.SUCCESSFUL
                ? new Receipt(UUID.randomUUID().toString(), sku) : null;
        return answer(l -> l.onPurchaseResponse(new PurchaseResponse(status, receipt)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        // Only records the id; the SDK reports the receipt's fulfilment to the store.
        fulfilledReceiptIds.add(receiptId);
    }

    /** Test only: puts a product in the catalogue. */
    public static void addProduct(Product product) {
        catalogue.put(product.getSku(), product);
    }

    /** Test only: the status the next purchase answers with. */
    public static void setNextPurchaseStatus(PurchaseResponse.RequestStatus status) {
        nextPurchaseStatus = status;
    }

    /** Test only: receipt ids notified as fulfilled. */
    public static List<String> getFulfilledReceiptIds() {
        return fulfilledReceiptIds;
    }

    /** Test only: the SKUs asked for in purchases, in order. */
    public static List<String> getPurchasedSkus() {
        return purchasedSkus;
    }

    /** Test only: empty catalogue, no listener, no waiting answers, next purchase FAILED. */
    public static void reset() {
        listener = null;
        waiting.clear();
        catalogue.clear();
        fulfilledReceiptIds.clear();
        purchasedSkus.clear();
        nextPurchaseStatus = PurchaseResponse.RequestStatus.FAILED;
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    private static RequestId answer(Answer answer) {
        post(answer);
        return new RequestId();
    }

    private static void post(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                waiting.add(answer);
            } else {
                answer.to(listener);
            }
        });
    }
}

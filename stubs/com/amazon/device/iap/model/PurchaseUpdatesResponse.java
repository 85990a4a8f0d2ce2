// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.PurchaseUpdatesResponse.
package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer about earlier purchases; the stand-in
 * has none.
 */
public final class PurchaseUpdatesResponse {
    /**
     * Unlike Amazon's class, this stub has no receipts or status getters.
     */
    @Override
    public String toString() {
        return "PurchaseUpdatesResponse(no receipts)";
    }
}

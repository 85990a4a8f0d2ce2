// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.PurchaseResponse.
package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon in-app purchasing SDK's purchase answer: a status and, when
 * successful, the receipt.
 */
public final class PurchaseResponse {
    /**
     * Amazon's enum also has INVALID_SKU and ALREADY_PURCHASED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}

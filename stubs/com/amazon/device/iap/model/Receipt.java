// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.Receipt.
package com.amazon.device.iap.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Amazon in-app purchasing SDK's receipt of one purchase.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    /**
     * Amazon's JSON also carries product type and dates.
     */
    public JSONObject toJSON() {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("receiptId", receiptId);
        fields.put("sku", sku);
        return new JSONObject(fields);
    }
}

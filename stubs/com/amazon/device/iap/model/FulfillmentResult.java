// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.FulfillmentResult.
package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon in-app purchasing SDK's fulfilment result (only the constant the code
 * uses).
 */
public enum FulfillmentResult {
    FULFILLED
}

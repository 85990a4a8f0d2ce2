// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.RequestId.
package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for the Amazon in-app purchasing SDK's request id: a new random id per request.
 */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}

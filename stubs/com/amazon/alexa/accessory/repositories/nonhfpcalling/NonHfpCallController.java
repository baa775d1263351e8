// Stand-in for the accessory SDK's NonHfpCallController: answers a device that asks to accept, reject or end a phone
// call; the app gives the implementation.
package com.amazon.alexa.accessory.repositories.nonhfpcalling;

import java.util.UUID;

public interface NonHfpCallController {
    enum OperationStatus {
        SUCCESS,
        INVALID,
        USER_CANCELLED,
        INTERNAL
    }

    OperationStatus handleAcceptCall(UUID uuid);

    OperationStatus handleRejectCall(UUID uuid);

    OperationStatus handleEndCall(UUID uuid);
}

package com.amazon.alexa.accessory.transport;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Features supported by a particular transport.
 */
public enum TransportFeature {
    /**
     * Indicates that the transport is able to authenticate the integrity
     * of messages between endpoints.
     */
    AUTHENTICATION,

    /**
     * Indicates that the transport supports encrypted message data.
     */
    ENCRYPTION,

    /**
     * Indicates that this transport may require dispatching a response
     * to a request.
     */
    REQUIRE_RESPONSE,

    /**
     * Indicates that the transport uses some kind of keying information
     * and rotates keys.
     */
    KEY_ROTATION;

    /**
     * Determines if the provided set of available features
     * is sufficient for the required set of features.
     *
     * @param required Set of required features to function.
     * @param available Set of available/actual provided features.
     * @return True if available features are sufficient to support required.
     */
    public static boolean isSufficient(Set<TransportFeature> required, Set<TransportFeature> available) {
        // Features that are available but not required are ignored. An empty required set is
        // always sufficient, even against an empty available set.
        return Sets.difference(required, available)
            .isEmpty();
    }
}

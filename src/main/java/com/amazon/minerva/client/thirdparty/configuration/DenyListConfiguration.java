package com.amazon.minerva.client.thirdparty.configuration;

import android.util.Log;

public class DenyListConfiguration {
    private static final String TAG = "DenyListConfiguration";

    public DenyListConfiguration(String denyListBits, int expectedNumber) {
        // The validity result is discarded, so invalid input only produces a log entry and the
        // object is still constructed.
        isValidInput(denyListBits, expectedNumber);
    }

    /**
     * Check if we have a valid set of bits from which to construct the object
     */
    private boolean isValidInput(String denyListBits, int expectedNumber) {
        // Input is valid only when non-null and exactly expectedNumber characters long; an empty
        // string passes only when expectedNumber is 0.
        if (denyListBits == null || denyListBits.length() != expectedNumber) {
            Log.e(TAG, String.format("Invalid denyListBits: %s.", denyListBits));
            return false;
        }
        return true;
    }
}

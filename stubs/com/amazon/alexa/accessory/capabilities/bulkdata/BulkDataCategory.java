// Stand-in for the accessory SDK's BulkDataCategory: the kinds of bulk data that the accessory protocol numbers 1 to 4.
package com.amazon.alexa.accessory.capabilities.bulkdata;

public final class BulkDataCategory {
    private static final int FIRST_CATEGORY = 1;
    private static final int LAST_CATEGORY = 4;

    private BulkDataCategory() {
    }

    public static boolean isValidCategory(int category) {
        return category >= FIRST_CATEGORY && category <= LAST_CATEGORY;
    }
}

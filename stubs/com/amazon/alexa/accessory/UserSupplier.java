// Stand-in for the accessory SDK's UserSupplier: gives the SDK the signed-in user; the app gives the implementation.
package com.amazon.alexa.accessory;

public interface UserSupplier {
    /** The signed-in account's access token, which the firmware update service asks for; null when no one is signed in. */
    String getAccessToken();
    /** The signed-in user; null when nobody is signed in. */
    User getUser();
}

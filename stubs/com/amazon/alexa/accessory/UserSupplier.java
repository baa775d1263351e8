// Stand-in for the accessory SDK's UserSupplier: gives the SDK the signed-in user; the app gives the implementation.
package com.amazon.alexa.accessory;

public interface UserSupplier {
    /** The signed-in user; null when nobody is signed in. */
    User getUser();
}

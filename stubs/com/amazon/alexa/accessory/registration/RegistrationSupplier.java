// Stand-in for the accessory SDK's RegistrationSupplier: keeps the registrations of devices to the user's account.
package com.amazon.alexa.accessory.registration;

import io.reactivex.rxjava3.core.Completable;

public interface RegistrationSupplier {
    /** Removes the registration of the device at the address from the user's account. */
    Completable deregister(String address);
}

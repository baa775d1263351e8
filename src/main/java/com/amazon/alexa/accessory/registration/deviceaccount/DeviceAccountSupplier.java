package com.amazon.alexa.accessory.registration.deviceaccount;

import com.amazon.alexa.accessory.registration.DeviceRegistration;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Supplies device account details for a registration; fetching also stores the result, and
 * deletion is keyed by serial number.
 */
public interface DeviceAccountSupplier {
    /**
     * Fetches device account detail and stores it.
     *
     * @param deviceRegistrationData object to build the request to fetch the device account.
     * @return the device account.
     */
    Single<Object> fetchAndStoreDeviceAccount(DeviceRegistration deviceRegistrationData);


    /**
     * Delete the stored device account detail.
     *
     * @param serialNumber serial number.
     * @return completable object to capture the outcome.
     */
    Completable deleteDeviceAccounts(String serialNumber);
}

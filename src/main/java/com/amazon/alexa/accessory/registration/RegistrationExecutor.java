package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.User;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Contract for registering and deregistering an accessory for a given user; registration yields a
 * DeviceRegistration, while deregistration only signals completion or error.
 */
public interface RegistrationExecutor {
    /**
     * Registers the Accessory.
     *
     * @param request Request object containing the data required to register the accessory
     * @param user user object for the registration
     * @return Single that returns the data in a DeviceRegistration object
     */
    Single<DeviceRegistration> register(DeviceRegistrationRequest request, User user);

    /**
     * Deregisters the Accessory.
     *
     * @param deviceDeregistrationRequest DeviceDeregistrationRequest object containing the data to deregister the accessory
     * @param user                        user object for the deregistration
     * @return Completable object to capture the outcome.
     */
    Completable deregister(DeviceDeregistrationRequest deviceDeregistrationRequest, User user);
}

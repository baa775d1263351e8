// Stand-in for the accessory SDK's RegistrationSupplier: keeps the registrations of devices to the user's account.
package com.amazon.alexa.accessory.registration;

public interface RegistrationSupplier {
}

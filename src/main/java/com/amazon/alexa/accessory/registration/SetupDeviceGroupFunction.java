/*
 * Binds a string given at construction to FileSystemRegistrationSupplier's
 * _lambda$getSetupDeviceGroup$17, which runs on each DeviceGroup passed through before that same
 * group is returned.
 */
package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;

import io.reactivex.rxjava3.functions.Function;

public final class SetupDeviceGroupFunction implements Function {
    /**
     * Fixed per instance, so each function always passes the same string.
     */
    private final String argument;

    public SetupDeviceGroupFunction(String str) {
        this.argument = str;
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        final DeviceGroup group = (DeviceGroup) obj;
        FileSystemRegistrationSupplier._lambda$getSetupDeviceGroup$17(this.argument, group);
        return group;
    }
}

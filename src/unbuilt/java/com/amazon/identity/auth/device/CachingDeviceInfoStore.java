/*
 * Answers device-info lookups for the device type and serial number from values read once at
 * construction. Any other key goes to the wrapped provider, and so do those two keys when their
 * value could not be read.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.utils.DeviceSerialUtils;
import com.amazon.identity.auth.device.utils.DeviceTypeUtils;

/**
 * Serves the device type and serial number from locally known values when available,
 * and falls back to the wrapped store otherwise.
 */
public class CachingDeviceInfoStore implements DeviceInfoProvider {
    private final DeviceInfoProvider delegate;
    private CachedValue deviceTypeEntry = null;
    private CachedValue serialNumberEntry = null;

    public CachingDeviceInfoStore(DeviceInfoProvider delegate, Context context) {
        this.delegate = delegate;
        // A null result leaves the entry null, so lookups for this key fall through to the
        // delegate.
        String deviceType = DeviceTypeUtils.getDeviceType(context);
        if (deviceType != null) {
            this.deviceTypeEntry = new CachedValue(deviceType, true);
        }
        String serialNumber = DeviceSerialUtils.getDeviceSerialNumber(context);
        if (serialNumber != null) {
            this.serialNumberEntry = new CachedValue(serialNumber, true);
        }
    }

    @Override
    public CachedValue getDeviceInfo(String key) throws DeviceDataStoreException {
        CachedValue result;
        // Testing the entry before the key lets a missing local value fall through. For example,
        // key "DeviceType" with no device type read reaches the delegate's getDeviceInfo, and any
        // DeviceDataStoreException it throws propagates.
        if (this.deviceTypeEntry != null && "DeviceType".equals(key)) {
            result = this.deviceTypeEntry;
        } else if (this.serialNumberEntry != null && "Device Serial Number".equals(key)) {
            result = this.serialNumberEntry;
        } else {
            result = this.delegate.getDeviceInfo(key);
        }
        return result;
    }
}

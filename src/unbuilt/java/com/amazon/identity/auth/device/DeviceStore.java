/*
 * Chooses a framework service and a device-info provider that fit the platform, and exposes both
 * through static getters that build one shared instance on first use. getInstance uses
 * double-checked locking over the volatile field. generateNewInstance replaces the instance
 * unconditionally, so later getters return the newly chosen pair.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppStorage;

public final class DeviceStore {
    private DeviceInfoProvider dataStore;
    private com.amazon.identity.auth.device.framework.FrameworkService frameworkService;
    private static volatile DeviceStore instance = null;

    private DeviceStore(Context context) {
        // Pick the framework service and device info source that match the current platform
        boolean providerPresent = PlatformUtils.isProviderPresent(context, ProviderDeviceInfoStore.PROVIDER_AUTHORITY);
        // Branches are tried in order and the first match wins. A present and readable provider
        // beats device setup, device setup beats the local framework, and the last branch is the
        // default.
        if (providerPresent && PlatformUtils.canReadProviderDeviceInfo(context)) {
            this.frameworkService = new com.amazon.identity.auth.device.framework.DefaultFrameworkService(context);
            // The provider store is wrapped so device type and serial number read locally are
            // served without querying the provider.
            this.dataStore = new CachingDeviceInfoStore(new ProviderDeviceInfoStore(AppStorage.getInstance(context)), context);
        } else if (PlatformUtils.shouldUseDeviceSetup(context)) {
            // providerPresent is passed on even when the first branch was skipped because provider
            // info could not be read.
            DeviceSetup deviceSetup = DeviceSetup.create(context, providerPresent);
            this.frameworkService = deviceSetup.getFrameworkService();
            this.dataStore = deviceSetup;
        } else if (PlatformUtils.shouldUseLocalFramework(context)) {
            this.frameworkService = new LocalFramework.Service(context);
            this.dataStore = DeviceInfoStore.getInstance(context);
        } else {
            this.frameworkService = new com.amazon.identity.auth.device.framework.DefaultFrameworkService(context);
            this.dataStore = DeviceInfoStore.getInstance(context);
        }
    }

    static DeviceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceStore.class) {
                if (instance == null) {
                    generateNewInstance(context);
                }
            }
        }
        return instance;
    }

    public static void generateNewInstance(Context context) {
        instance = new DeviceStore(context);
    }

    public static DeviceInfoProvider getDataStore(Context context) {
        return getInstance(context).dataStore;
    }

    public static com.amazon.identity.auth.device.framework.FrameworkService getFrameworkService(Context context) {
        return getInstance(context).frameworkService;
    }
}

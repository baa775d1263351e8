// Stand-in for the accessory SDK's InventoryUpdate: a firmware update on offer for a device component.
package com.amazon.alexa.accessory.kota;

public final class InventoryUpdate {
    private final int targetSoftwareComponentVersionCode;
    private final String packageUrl;

    public InventoryUpdate(int targetSoftwareComponentVersionCode, String packageUrl) {
        this.targetSoftwareComponentVersionCode = targetSoftwareComponentVersionCode;
        this.packageUrl = packageUrl;
    }

    public int getTargetSoftwareComponentVersionCode() {
        return targetSoftwareComponentVersionCode;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}

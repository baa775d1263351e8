// Stand-in for the accessory SDK's InventoryUpdate: a firmware update on offer for a device component.
package com.amazon.alexa.accessory.kota;

public final class InventoryUpdate {
    /** The device component that an update is for. */
    public static final class SoftwareComponent {
        private final String softwareComponentId;

        public SoftwareComponent(String softwareComponentId) {
            this.softwareComponentId = softwareComponentId;
        }

        public String getSoftwareComponentId() {
            return softwareComponentId;
        }
    }

    private final String description;
    private final SoftwareComponent softwareComponent;
    private final int targetSoftwareComponentVersionCode;
    private final boolean force;
    private final String packageUrl;

    public InventoryUpdate(String description, SoftwareComponent softwareComponent,
            int targetSoftwareComponentVersionCode, boolean force, String packageUrl) {
        this.description = description;
        this.softwareComponent = softwareComponent;
        this.targetSoftwareComponentVersionCode = targetSoftwareComponentVersionCode;
        this.force = force;
        this.packageUrl = packageUrl;
    }

    public String getDescription() {
        return description;
    }

    public SoftwareComponent getSoftwareComponent() {
        return softwareComponent;
    }

    public int getTargetSoftwareComponentVersionCode() {
        return targetSoftwareComponentVersionCode;
    }

    /** Whether the update must be applied. */
    public boolean getForce() {
        return force;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}

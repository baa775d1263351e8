// Stand-in for the provisioning service's configuration: what the provisioner tells the setup
// flow about itself, built with its Builder.
package com.amazon.whisperjoin.deviceprovisioningservice.service;

import com.amazon.whisperjoin.common.sharedtypes.devices.DeviceFilter;
import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.locale.LocaleInfo;
import com.amazon.whisperjoin.devicesetupserviceandroidclient.internal.retrofit.DSSServiceConfiguration;

public final class ProvisioningServiceConfiguration {

    private final LocaleInfo.LocaleConfiguration localeConfiguration;
    private final DSSServiceConfiguration dssServiceConfiguration;
    private final String provisionerApplicationName;
    private final String provisionerVersionNumber;
    private final String provisionerDeviceGroup;
    private final boolean debugEnabled;
    private final DeviceFilter.BeaconType provisionableBeaconType;

    private ProvisioningServiceConfiguration(Builder builder) {
        this.localeConfiguration = builder.localeConfiguration;
        this.dssServiceConfiguration = builder.dssServiceConfiguration;
        this.provisionerApplicationName = builder.provisionerApplicationName;
        this.provisionerVersionNumber = builder.provisionerVersionNumber;
        this.provisionerDeviceGroup = builder.provisionerDeviceGroup;
        this.debugEnabled = builder.debugEnabled;
        this.provisionableBeaconType = builder.provisionableBeaconType;
    }

    @Override
    public String toString() {
        return "ProvisioningServiceConfiguration [locale=" + localeConfiguration
                + ", dss=" + dssServiceConfiguration
                + ", applicationName=" + provisionerApplicationName
                + ", version=" + provisionerVersionNumber
                + ", deviceGroup=" + provisionerDeviceGroup
                + ", debugEnabled=" + debugEnabled
                + ", beaconType=" + provisionableBeaconType + ']';
    }

    public static final class Builder {
        private LocaleInfo.LocaleConfiguration localeConfiguration;
        private DSSServiceConfiguration dssServiceConfiguration;
        private String provisionerApplicationName;
        private String provisionerVersionNumber;
        private String provisionerDeviceGroup;
        private boolean debugEnabled;
        private DeviceFilter.BeaconType provisionableBeaconType;

        public Builder setLocaleConfiguration(LocaleInfo.LocaleConfiguration localeConfiguration) {
            this.localeConfiguration = localeConfiguration;
            return this;
        }

        public Builder setDssServiceConfiguration(DSSServiceConfiguration dssServiceConfiguration) {
            this.dssServiceConfiguration = dssServiceConfiguration;
            return this;
        }

        public Builder setProvisionerApplicationName(String provisionerApplicationName) {
            this.provisionerApplicationName = provisionerApplicationName;
            return this;
        }

        public Builder setProvisionerVersionNumber(String provisionerVersionNumber) {
            this.provisionerVersionNumber = provisionerVersionNumber;
            return this;
        }

        public Builder setProvisionerDeviceGroup(String provisionerDeviceGroup) {
            this.provisionerDeviceGroup = provisionerDeviceGroup;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setProvisionableBeaconType(DeviceFilter.BeaconType provisionableBeaconType) {
            this.provisionableBeaconType = provisionableBeaconType;
            return this;
        }

        public ProvisioningServiceConfiguration createProvisioningServiceConfiguration() {
            if (dssServiceConfiguration == null) {
                throw new IllegalStateException("A device setup service configuration is required");
            }
            return new ProvisioningServiceConfiguration(this);
        }
    }
}

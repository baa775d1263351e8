// Stand-in for the accessory SDK's UpdateRequest: what a firmware update check asks about one device component.
package com.amazon.alexa.accessory.kota;

public final class UpdateRequest {
    private final String url;
    private final String deviceSerialNumber;
    private final String deviceType;
    private final String componentId;
    private final String componentVersion;
    private final String buildDimension;

    private UpdateRequest(Builder builder) {
        this.url = builder.url;
        this.deviceSerialNumber = builder.deviceSerialNumber;
        this.deviceType = builder.deviceType;
        this.componentId = builder.componentId;
        this.componentVersion = builder.componentVersion;
        this.buildDimension = builder.buildDimension;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public String getBuildDimension() {
        return buildDimension;
    }

    @Override
    public String toString() {
        return "UpdateRequest{deviceType='" + deviceType + "', componentId='" + componentId + "', componentVersion='"
                + componentVersion + "', buildDimension='" + buildDimension + "'}";
    }

    public static final class Builder {
        private String url;
        private String deviceSerialNumber;
        private String deviceType;
        private String componentId;
        private String componentVersion;
        private String buildDimension;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder deviceSerialNumber(String deviceSerialNumber) {
            this.deviceSerialNumber = deviceSerialNumber;
            return this;
        }

        public Builder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder componentId(String componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder componentVersion(String componentVersion) {
            this.componentVersion = componentVersion;
            return this;
        }

        public Builder buildDimension(String buildDimension) {
            this.buildDimension = buildDimension;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(this);
        }
    }
}

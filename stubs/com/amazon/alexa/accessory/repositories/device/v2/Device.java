// Stand-in for the accessory SDK's Device (v2): one registered device of a device group.
package com.amazon.alexa.accessory.repositories.device.v2;

public final class Device {
    private final String serialNumber;
    private final String name;
    private final String type;

    private Device(Builder builder) {
        this.serialNumber = builder.serialNumber;
        this.name = builder.name;
        this.type = builder.type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(Device device) {
        return new Builder().serialNumber(device.serialNumber).name(device.name).type(device.type);
    }

    public static final class Builder {
        private String serialNumber;
        private String name;
        private String type;

        public Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Device build() {
            return new Device(this);
        }
    }
}

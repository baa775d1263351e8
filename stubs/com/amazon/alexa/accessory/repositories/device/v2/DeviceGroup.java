// Stand-in for the accessory SDK's DeviceGroup: the devices registered together under one accessory address, and the
// transport that the accessory is reached over.
package com.amazon.alexa.accessory.repositories.device.v2;

import com.amazon.alexa.accessory.AccessoryTransport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DeviceGroup implements Iterable<Device> {
    private final String identifier;
    private final AccessoryTransport.Type transport;
    private final List<Device> devices;

    private DeviceGroup(Builder builder) {
        this.identifier = builder.identifier;
        this.transport = builder.transport;
        this.devices = Collections.unmodifiableList(new ArrayList<>(builder.devices));
    }

    /** The address of the accessory that the group is reached through. */
    public String getIdentifier() {
        return identifier;
    }

    public AccessoryTransport.Type getTransport() {
        return transport;
    }

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public Iterator<Device> iterator() {
        return devices.iterator();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(DeviceGroup group) {
        return new Builder().identifier(group.identifier).transport(group.transport).devices(group.devices);
    }

    public static final class Builder {
        private String identifier;
        private AccessoryTransport.Type transport;
        private List<Device> devices = Collections.emptyList();

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder transport(AccessoryTransport.Type transport) {
            this.transport = transport;
            return this;
        }

        public Builder devices(List<Device> devices) {
            this.devices = devices;
            return this;
        }

        public DeviceGroup build() {
            return new DeviceGroup(this);
        }
    }
}

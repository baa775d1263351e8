// Stand-in for the accessory SDK's Accessory: the address, transport and name that identify a device.
package com.amazon.alexa.accessory;

public final class Accessory {
    private final String address;
    private final AccessoryTransport.Type transport;
    private final String name;

    public Accessory(String address, AccessoryTransport.Type transport) {
        this(address, transport, null);
    }

    public Accessory(String address, AccessoryTransport.Type transport, String name) {
        this.address = address;
        this.transport = transport;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public AccessoryTransport.Type getTransport() {
        return transport;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Accessory.class != o.getClass()) return false;
        Accessory other = (Accessory) o;
        return address.equals(other.address) && transport == other.transport;
    }

    @Override
    public int hashCode() {
        return 31 * address.hashCode() + (transport != null ? transport.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Accessory{address='" + address + "', transport=" + transport + ", name='" + name + "'}";
    }
}

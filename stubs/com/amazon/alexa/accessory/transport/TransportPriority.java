// Stand-in for the accessory SDK's TransportPriority: the order in which transactions go out to a device.
package com.amazon.alexa.accessory.transport;

public enum TransportPriority {
    HIGH,
    MEDIUM,
    LOW
}

// Stand-in for the accessory SDK's AccessoryServiceConfigurationSupplier: the look of the notifications that the
// SDK's service shows.
package com.amazon.alexa.accessory;

public interface AccessoryServiceConfigurationSupplier {
}

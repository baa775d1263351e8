// Stand-in for the accessory SDK's AccessoryAttributes: gives the attributes the SDK reports about devices; the app
// gives the implementation, and nothing here calls it.
package com.amazon.alexa.accessory;

public interface AccessoryAttributes {
}

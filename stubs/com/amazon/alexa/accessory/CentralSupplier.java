// Stand-in for the accessory SDK's CentralSupplier: describes the phone to devices; the app gives the implementation, and no device
// uses it here.
package com.amazon.alexa.accessory;

public interface CentralSupplier {
}

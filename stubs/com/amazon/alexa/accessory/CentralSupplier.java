// Stand-in for the accessory SDK's CentralSupplier: describes the phone to devices; the app gives the implementation,
// and nothing here calls it.
package com.amazon.alexa.accessory;

public interface CentralSupplier {
}

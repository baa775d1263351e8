// Stand-in for the accessory SDK's CallRecipient: receives the calls a device places; the app gives the
// implementation, and nothing here calls it.
package com.amazon.alexa.accessory;

public interface CallRecipient {
}

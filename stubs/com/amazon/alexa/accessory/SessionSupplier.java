// Stand-in for the accessory SDK's SessionSupplier: knows the sessions to devices and who listens to them.
package com.amazon.alexa.accessory;

public interface SessionSupplier {
    boolean hasActiveSession(Accessory accessory);

    void addSessionListener(AccessorySessionListener listener);

    void removeSessionListener(AccessorySessionListener listener);
}

// Stand-in for the accessory SDK's SessionSystemCallback: what a session's parts ask of the session.
package com.amazon.alexa.accessory.internal.session;

import com.amazon.alexa.accessory.Accessory;

public interface SessionSystemCallback {
    interface Supplier {
        Accessory getConnectedAccessory();
    }
}

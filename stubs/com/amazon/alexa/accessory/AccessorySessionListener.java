// Stand-in for the accessory SDK's AccessorySessionListener: told when a session is created, connects,
// disconnects, fails, is released or moves to another transport; each callback does nothing unless overridden.
package com.amazon.alexa.accessory;

public abstract class AccessorySessionListener {
    public void onAccessorySessionCreated(Accessory accessory) {
    }

    public void onAccessorySessionConnected(Accessory accessory) {
    }

    public void onAccessorySessionDisconnected(Accessory accessory) {
    }

    public void onAccessorySessionFailed(Accessory accessory, Throwable error) {
    }

    public void onAccessorySessionReleased(Accessory accessory) {
    }

    public void onAccessorySessionTransportChanged(Accessory oldAccessory, AccessoryTransport.Type oldTransport,
            Accessory newAccessory, AccessoryTransport.Type newTransport) {
    }
}

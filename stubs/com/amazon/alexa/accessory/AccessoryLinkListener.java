// Stand-in for the accessory SDK's AccessoryLinkListener: told how linking and unlinking a device went.
package com.amazon.alexa.accessory;

public interface AccessoryLinkListener {
    void onAccessoryLinked(Accessory accessory);

    void onAccessoryLinkFailed(Accessory accessory, Throwable error);

    void onAccessoryUnlinked(Accessory accessory);

    void onAccessoryUnlinkFailed(Accessory accessory, Throwable error);
}

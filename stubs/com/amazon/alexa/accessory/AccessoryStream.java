// Stand-in for the accessory SDK's AccessoryStream: a stream of a session that takes the data a device sends on it.
package com.amazon.alexa.accessory;

import com.amazon.alexa.accessory.io.SizedSource;

public interface AccessoryStream {
    boolean handleData(SizedSource source) throws Exception;

    int getId();
}

// Stand-in for the accessory SDK's CryptoKeyDataStore: the keys negotiated with each device, by device address.
// It holds what a test or the start example puts in; no key exchange with a device happens here.
package com.amazon.alexa.accessory.crypto;

import java.security.Key;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CryptoKeyDataStore {
    /** The cipher and key agreed with one device. */
    public static final class NegotiatedData {
        public final String cipherTransform;
        public final Key authenticationKey;

        public NegotiatedData(String cipherTransform, Key authenticationKey) {
            this.cipherTransform = cipherTransform;
            this.authenticationKey = authenticationKey;
        }
    }

    private final Map<String, NegotiatedData> dataByAddress = new ConcurrentHashMap<>();

    public NegotiatedData getData(String address) {
        return dataByAddress.get(address);
    }

    public void putData(String address, NegotiatedData data) {
        dataByAddress.put(address, data);
    }

    public void invalidateAllCryptoKeys(String address) {
        dataByAddress.remove(address);
    }
}

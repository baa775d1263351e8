// Stand-in for the accessory SDK's ManifestOptions: the bytes that narrow which manifest entries are asked for.
package com.amazon.alexa.accessory.capabilities.bulkdata.manifest;

public final class ManifestOptions {
    private final byte[] bytes;

    public ManifestOptions(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}

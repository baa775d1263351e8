// Stand-in for the accessory SDK's CategorySpecificData: the bytes a manifest entry carries for its category.
package com.amazon.alexa.accessory.capabilities.bulkdata.manifest;

public final class CategorySpecificData {
    private final byte[] bytes;

    public CategorySpecificData(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}

// Stand-in for the accessory SDK's UnexpectedSizeException: a source gave more or fewer bytes than announced.
package com.amazon.alexa.accessory.io;

import java.io.IOException;

public class UnexpectedSizeException extends IOException {
    public UnexpectedSizeException(String sourceName, int expectedSize, int actualSize) {
        super(sourceName + " expected " + expectedSize + " bytes but had " + actualSize);
    }
}

// Stand-in for the accessory SDK's SizedSource: a Source whose size is known and that can be read again from the start.
package com.amazon.alexa.accessory.io;

public interface SizedSource extends Source {
    int size();

    void reset();
}

/*
 * Read-only view shared by the fieldless message and its builder; declares no accessors.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

public  interface Moments$GetTimeIntervalSinceLastUserSpokeOrBuilder extends
    MessageLiteOrBuilder {
}

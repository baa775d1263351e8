/*
 * Reads a length-delimited protobuf stream, made of one header and then any number of events, into
 * AlexaBiometricData, and closes the stream when done.
 */
package com.amazon.wellness.io.format.abs

import java.io.IOException
import java.io.InputStream

public class AbsFitnessDataParserImpl : FitnessDataParser {

    @Throws(IOException::class)
    public fun parse(inputStream: InputStream): AlexaBiometricData {
        return inputStream.use {
            // Events go into a set, so an event equal to an earlier one is dropped.
            val events = mutableSetOf<Event>()

            // Events are only read when a header is present
            if (Header.parseDelimitedFrom(inputStream) != null) {
                var event = Event.parseDelimitedFrom(inputStream)
                // parseDelimitedFrom returns null at end of stream, which ends the loop.
                while (event != null) {
                    events.add(event)
                    event = Event.parseDelimitedFrom(inputStream)
                }
            }

            AlexaBiometricData(events)
        }
    }
}

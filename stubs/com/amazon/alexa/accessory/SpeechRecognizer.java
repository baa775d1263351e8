// Stand-in for the accessory SDK's SpeechRecognizer: turns a device's speech into requests; the app gives the
// implementation, and nothing here calls it.
package com.amazon.alexa.accessory;

public interface SpeechRecognizer {
}

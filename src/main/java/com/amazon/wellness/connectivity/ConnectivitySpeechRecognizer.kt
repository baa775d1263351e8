package com.amazon.wellness.connectivity

import com.amazon.alexa.accessory.SpeechRecognizer

/**
 * The speech recognizer that the accessory SDK is built with. The app's devices send no speech to
 * the app, so it recognizes none.
 */
class ConnectivitySpeechRecognizer : SpeechRecognizer

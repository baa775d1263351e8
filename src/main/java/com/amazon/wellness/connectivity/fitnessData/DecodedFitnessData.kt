package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.io.format.abs.Event
import com.amazon.wellness.io.format.abs.Header

/** Holds decoded fitness data from the wearable sent via BLE.
 *  @param header header from the upload received from the wearable sent while generating the upload for the current sync.
 *  @param events events are the sleep data points as decoded by the library for events received from the wearable sent while generating the upload for the current sync.
 */
data class DecodedFitnessData(val header: Header, val events: List<Event>)

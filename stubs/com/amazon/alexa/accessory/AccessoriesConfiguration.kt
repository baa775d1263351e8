// Stand-in for the accessory SDK's configuration of Accessories: the ODC event listeners that are told about ODC
// connection attempts; attaching one gives back the function that detaches it.
package com.amazon.alexa.accessory

import com.amazon.alexa.accessory.odc.OdcEventListener
import java.util.concurrent.CopyOnWriteArrayList

class AccessoriesConfiguration {
    val odcEventListeners: MutableList<OdcEventListener> = CopyOnWriteArrayList()

    fun attachListener(listener: OdcEventListener): suspend () -> Unit {
        odcEventListeners.add(listener)
        return { odcEventListeners.remove(listener) }
    }
}

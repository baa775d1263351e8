package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.odc.OdcDevice

/**
 * All possible input types into the ODC device state.
 */
internal sealed class StateMsg {
    /**
     * State change indicating if the application is currently foregrounded.
     *
     * @param isForegrounded true if the application is currently foregrounded.
     */
    internal class AppState(val isForegrounded: Boolean) : StateMsg()

    /**
     * State change indicating a change in the list of ODC capable devices.
     *
     * @param capableDevices list of ODC capable devices.
     */
    internal class OdcCapableDevices(val capableDevices: List<OdcDevice>) : StateMsg()

    /**
     * State change indicating that a session has successfully been created for a given device.
     *
     * @param accessory the device that for which a session has been created.
     */
    internal class SessionConnected(val accessory: Accessory) : StateMsg()

    /**
     * State change indicating that a session has been released from use by a given device.
     *
     * @param accessory the device that for which a session has been released.
     */
    internal class SessionReleased(val accessory: Accessory) : StateMsg()

    /**
     * State change indicating that a connection is desired to a given device.
     *
     * @param accessory the device that a connection is desired for.
     */
    internal class ConnectionDesired(val accessory: Accessory) : StateMsg()
}

package com.amazon.alexa.accessory.odc;

/**
 * Strategy for advertising odc connectivity when in GATT OFF state.
 */
public enum OdcAdvertisingStrategyType {

    /**
     * As of now, there is no advertising data. Hence ODC connection attempts will not happen in this case.
     */
    NOOP_ADVERTISING_STRATEGY,

    /**
     *  In this case we support a standard advertising strategy as described under doesMatch() in OdcAdvertisingStrategy
     */
    BTSIG_ADVERTISING_STRATEGY
}

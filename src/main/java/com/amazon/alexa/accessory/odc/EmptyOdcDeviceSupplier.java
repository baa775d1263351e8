package com.amazon.alexa.accessory.odc;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * An OdcDeviceSupplier that never emits any devices.
 */
public class EmptyOdcDeviceSupplier implements OdcDeviceSupplier {

    @Override
    public Observable<List<OdcDevice>> queryOdcDevices() {
        // Never emits, errors or completes, so subscribers stay subscribed and simply see no
        // devices.
        return    Observable.never();
    }
}

package com.amazon.alexa.accessory.odc;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Classes implementing this interface are able to supply lists of {@link OdcDevice}s.
 */
public interface OdcDeviceSupplier {

    /**
     * Returns an Observable that emits lists of ODC devices.
     */
    Observable<List<OdcDevice>> queryOdcDevices();
}

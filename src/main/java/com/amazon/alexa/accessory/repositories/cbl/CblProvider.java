package com.amazon.alexa.accessory.repositories.cbl;

import com.amazon.alexa.accessory.protocol.Cbl;

/**
 * Contract for provider to fill dynamic cbl data.
 */
public interface CblProvider {

    /**
     * Provide CBL login state info to the repositories.
     *
     * @param cblLoginState CBL login state info.
     */
    void provideCblLoginState(Cbl.CblLoginState cblLoginState);

    /**
     * Provide error thrown while processing CBL login state.
     *
     * @param cblLoginStateError error thrown while processing CBL login state.
     */
    void provideCblLoginStateError(Throwable cblLoginStateError);
}

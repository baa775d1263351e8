package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

suspend fun ConnectivityModule.runSendStartSetup(accessoryId: ReadableMap, promise: Promise) {
    AxleLog.debug(BLUETOOTH_CONNECTIVITY, "sendStartSetup for Accessory")

    val session = getAccessorySession(accessoryId).await()

    if (session != null) {
        val disposeRef = Ref.ObjectRef<Disposable>()
        disposeRef.element = null
        // The Ref is created before subscribing so both callbacks can reach the Disposable once
        // subscribe returns and assigns it. The request fails through the failure callback if no
        // reply arrives within ACCESSORY_REQUEST_TIMEOUT seconds.
        disposeRef.element = session.deviceRepository.requestStartSetup().timeout(ACCESSORY_REQUEST_TIMEOUT, TimeUnit.SECONDS).subscribe(
            sendStartSetupSuccess(this, disposeRef),
            sendStartSetupFailure(this, disposeRef),
        )
    } else {
        // Without a session, nothing is sent and the promise resolves false rather than rejecting.
        logErrorAccessorySessionNotFound(accessoryId)
        promise.resolve(false)
    }
}

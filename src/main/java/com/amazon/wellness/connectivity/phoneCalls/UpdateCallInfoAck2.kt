/*
 * Passes call info to the repository's updateCallInfo and returns its error code Single, cut off
 * by a timeout.
 */
package com.amazon.wellness.connectivity.phoneCalls

import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit

// Update in-call ended
internal fun updateCallInfoAck2(
    repository: NonHfpCallingRepository,
    callInfo: CallInfo
): Single<ErrorCode> {
    // A result that takes longer than five seconds becomes a TimeoutException error instead.
    return repository.updateCallInfo(callInfo).timeout(5, TimeUnit.SECONDS)
}

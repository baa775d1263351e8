/*
 * Sends call info to the repository and returns the resulting error code as a Single with a time
 * limit.
 */
package com.amazon.wellness.connectivity.phoneCalls

import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit

// Record the ACK for the event
internal fun updateCallInfoAck1(
    repository: NonHfpCallingRepository,
    callInfo: CallInfo
): Single<ErrorCode> {
    // If no result arrives within five seconds, the Single fails with a TimeoutException instead.
    return repository.updateCallInfo(callInfo).timeout(5, TimeUnit.SECONDS)
}

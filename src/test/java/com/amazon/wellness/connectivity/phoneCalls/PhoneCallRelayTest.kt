package com.amazon.wellness.connectivity.phoneCalls

import android.Manifest
import android.telephony.TelephonyManager
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.wellness.connectivity.settings.ConnectedAccessory
import com.amazon.wellness.io.format.settings.OptionalBoolean
import com.amazon.wellness.io.format.settings.PhoneCallsV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A phone call on the phone reaches a connected device whose phone calls setting is on: the phone
 * call state subscriber listens to the phone's call state and the handler tells the device.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCallRelayTest {
    @Test
    fun aRingingCallReachesTheDevice() = runBlocking {
        val device = ConnectedAccessory()
        shadowOf(device.application).grantPermissions(
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE
        )
        val settingsHandler = device.settingsManager.accessorySettingsHandler
        settingsHandler.updateAccessorySetting(
            device.accessory,
            SettingMetadataV1.getDefaultInstance(),
            PhoneCallsV1.newBuilder().setPhoneCallsEnabled(OptionalBoolean.BOOLEAN_TRUE).build()
        )
        val phoneCallHandler = DefaultPhoneCallHandler(device.application, device.logger, device.metrics)
        PhoneCallStateSubscriber(phoneCallHandler, settingsHandler, device.application, device.logger)
            .onSubscribe(device.accessory, device.session)

        val telephony = shadowOf(device.application.getSystemService(TelephonyManager::class.java))
        device.awaitUntil { telephony.listener != null }
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100")

        val repository = device.session.nonHfpCallingRepository
        device.awaitUntil { repository.sentCalls.isNotEmpty() }
        val call = repository.sentCalls.single()
        assertEquals(CallInfo.CallDirection.INCOMING, call.callDirection)
        assertEquals(CallInfo.CallState.RINGING, call.callState)
        assertEquals("+15550100", call.phoneNumber)
    }
}

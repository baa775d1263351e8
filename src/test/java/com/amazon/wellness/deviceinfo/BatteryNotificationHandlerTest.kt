/*
 * Feeds battery reports into BatteryNotificationHandler through onNext and records which
 * notifications the fake publisher is asked to send. The settings turn on notices at 0.2 and 0.1
 * and when the battery is full, and Dispatchers.Unconfined starts the handler's work on the
 * calling thread.
 */
package com.amazon.wellness.deviceinfo

import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.Device.DeviceBattery.Status
import com.amazon.wellness.platform.buildinfo.BuildInfo
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The battery notifications that the device's battery reports lead to: one when the charge falls
 * below a threshold the user chose while discharging, one when charging reaches full.
 */
@RunWith(RobolectricTestRunner::class)
class BatteryNotificationHandlerTest {
    /**
     * Each publish call adds one line, for example "low 0.2 at 15".
     */
    private val published = mutableListOf<String>()

    private val publisher = object : BatteryNotificationPublisher {
        override suspend fun publishLowBatteryNotification(currentBatteryInfo: BatteryInfo, threshold: Double) {
            published += "low $threshold at ${currentBatteryInfo.level}"
        }

        override suspend fun publishFullBatteryNotification() {
            published += "full"
        }
    }

    private lateinit var handler: BatteryNotificationHandler

    @Before
    fun setUp() {
        BuildInfo.initializeWith("debug", 1, "1.0")
        handler = BatteryNotificationHandler(
            RuntimeEnvironment.getApplication(),
            settingsProvider = object : BatteryNotificationSettingsProvider {
                override suspend fun getBatteryNotificationSetting() =
                    BatteryNotificationSetting.Enabled(notifyWhenFull = true, notifyOnBelowThresholds = listOf(0.2, 0.1))
            },
            notificationPublisher = publisher,
            dispatcher = Dispatchers.Unconfined
        )
    }

    /**
     * The level is read against a scale of 100, so a level of 15 is a charge of 0.15.
     */
    private fun report(level: Int, status: Status) = handler.onNext(
        setOf(
            Device.DeviceInformation.newBuilder()
                .setBattery(Device.DeviceBattery.newBuilder().setLevel(level).setScale(100).setStatus(status))
                .build()
        )
    )

    @Test
    fun thresholdsCrossedWhileDischargingAndAFullChargeAreNotified() {
        report(50, Status.DISCHARGING)
        // Traced: 50 is above both thresholds; 15 crosses 0.2; 12 is above 0.1, and 0.2 was
        // already sent; 5 crosses 0.1; CHARGING at 100 sends nothing; FULL sends the full notice.
        report(15, Status.DISCHARGING)
        report(12, Status.DISCHARGING)
        report(5, Status.DISCHARGING)
        report(100, Status.CHARGING)
        report(100, Status.FULL)

        assertEquals(listOf("low 0.2 at 15", "low 0.1 at 5", "full"), published)
    }

    @Test
    fun nothingIsNotifiedWhileChargingOrWithoutAKnownStatus() {
        report(50, Status.DISCHARGING)
        // Falling to 15 while charging, then to 5 with an unknown status, crosses both thresholds
        // without any notice.
        report(15, Status.CHARGING)
        report(5, Status.UNKNOWN)

        assertEquals(emptyList<String>(), published)
    }
}

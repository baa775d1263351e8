package com.amazon.wellness.start

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as the start command does and calls one module of each part through the React
 * context that MainActivity's host made from MainApplication's packages.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startedAppAnswersOneModuleOfEachPart() {
        // Uses the same entry and timeout the start command uses, so a failure here means the
        // command would fail the same way.
        val app = AppStart.start(TIMEOUT_MILLIS)
        val out = mutableListOf<String>()
        // Output lines are trimmed before matching, so leading indentation in the printed lines
        // does not matter.
        app.play(
            listOf(
                // platform: the network that the application's onCreate set up
                "AxleNetwork getStatus",
                // the app's own manifest package
                "VisibilityStateModule setVisibilityState [\"active\"]",
                // connectivity: no device has told its capabilities yet
                "DeviceCapabilities getDevicesWithCapability [\"Fitness\"]",
                // device integration: no device known yet
                "DeviceInformationStore getDevices",
                // exercise: keeps the screen of the resumed MainActivity on
                "NativeAiwUtils toggleScreenWake [true]",
                // voice tone: no session stored yet
                "SessionDataManager getSessionCount [0, 500]",
                // notifications: no push registration stored yet
                "RemoteNotificationModule getEndpointId",
            ),
            TIMEOUT_MILLIS,
        ) { out += it.trim() }
        app.stop()

        // These are prefixes. The AxleNetwork line only shows that the status resolved to an
        // object, not what it holds.
        val expected = listOf(
            "RESOLVE AxleNetwork.getStatus [{",
            "RESOLVE VisibilityStateModule.setVisibilityState [null]",
            "RESOLVE DeviceCapabilities.getDevicesWithCapability [[]]",
            "RESOLVE DeviceInformationStore.getDevices [[]]",
            "RESOLVE NativeAiwUtils.toggleScreenWake [true]",
            "RESOLVE SessionDataManager.getSessionCount [0]",
            "RESOLVE RemoteNotificationModule.getEndpointId [null]",
        )
        // Order is not checked and extra lines do not fail the test. Each expected prefix only has
        // to start some line of out.
        for (line in expected) {
            assertTrue("$line in $out", out.any { it.startsWith(line) })
        }
    }

    private companion object {
        /**
         * Ten seconds, for starting the app and for each call.
         */
        const val TIMEOUT_MILLIS = 10_000L
    }
}

package com.amazon.wellness.start

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.amazon.alexa.accessory.DevicesInReach
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.host.BridgeHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as Android would under Robolectric and plays bridge calls in place of the
 * JavaScript side. Robolectric has already created the Application that the manifest names and run
 * its onCreate; [start] builds and resumes the manifest's launcher activity, whose React host
 * creates the modules and view managers of the application's packages.
 */
class AppStart private constructor(
    private val activity: ActivityController<out Activity>,
    val host: BridgeHost,
) {
    /**
     * Plays the calls, one a line: module name, method name, arguments as a JSON array (none
     * means `[]`); blank lines and lines starting with `#` are skipped. Hands [out] each call, then
     * what comes back: a synchronous method's value, each promise's result or rejection, each
     * callback's arguments and each event emitted, or the error that the call threw. A call with
     * a promise or callback is waited for up to [timeoutMillis].
     */
    fun play(lines: List<String>, timeoutMillis: Long, out: (String) -> Unit) {
        host.addListener { out("  $it") }
        for (line in lines.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 3)
            if (parts.size < 2) {
                out("! not a call: $line")
                continue
            }
            val (module, method) = parts
            val arguments = parts.getOrElse(2) { "[]" }
            out("> $module.$method $arguments")
            val before = host.records.size
            val answersLater: Boolean
            try {
                val result = host.call(module, method, arguments)
                answersLater = answersLater(module, method, arguments)
                if (!answersLater && result != null && result != Unit) {
                    out("  RETURN $module.$method $result")
                }
            } catch (e: Throwable) {
                out("  ERROR $module.$method $e")
                continue
            }
            if (answersLater) {
                val answered = idleUntil(timeoutMillis) {
                    host.records.drop(before).any { it.name == "$module.$method" }
                }
                if (!answered) {
                    out("  NO ANSWER $module.$method within $timeoutMillis ms")
                }
            }
            idleUntil(SETTLE_MILLIS) { false }
        }
    }

    /** Pauses, stops and destroys the activity. */
    fun stop() {
        activity.pause().stop().destroy()
        idleMainLooper()
    }

    /** Whether the host gives the method a Promise or Callback after the arguments. */
    private fun answersLater(module: String, method: String, arguments: String): Boolean {
        val given = org.json.JSONArray(arguments).length()
        val reactMethod = host.getModule(module)!!.javaClass.methods
            .first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        return reactMethod.parameterTypes.drop(given)
            .any { it == Promise::class.java || it == Callback::class.java }
    }

    companion object {
        private const val SETTLE_MILLIS = 300L

        /**
         * Builds the manifest's launcher activity with its launch intent, creates, starts and
         * resumes it, and waits up to [timeoutMillis] for the React context.
         */
        fun start(timeoutMillis: Long): AppStart {
            val application = RuntimeEnvironment.getApplication()
            bondBandsInReach(application)
            check(application.applicationInfo.className in setOf(null, application.javaClass.name)) {
                "Started ${application.javaClass.name}, the manifest names ${application.applicationInfo.className}"
            }
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
                ?: error("The manifest names no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(activityClass, intent).setup()
            val instanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
            idleUntil(timeoutMillis) { instanceManager.bridgeHost != null }
            val host = instanceManager.bridgeHost
                ?: error("No React context within $timeoutMillis ms")
            return AppStart(activity, host)
        }

        /**
         * The phone's Bluetooth bonds each band of the devices file (`-Daccessory.devices`) that the
         * app asks to bond, and lists it among the bonded devices from then on.
         */
        private fun bondBandsInReach(application: Application) {
            val adapter = application.getSystemService(BluetoothManager::class.java).adapter
            val bands = DevicesInReach.fromSetting().bands.map { band ->
                adapter.getRemoteDevice(band.accessory.address).also {
                    shadowOf(it).setName(band.accessory.name)
                    shadowOf(it).setCreatedBond(true)
                }
            }
            if (bands.isEmpty()) return
            shadowOf(adapter).setBondedDevices(object : AbstractSet<BluetoothDevice>() {
                private fun bonded() = bands.filter { it.bondState == BluetoothDevice.BOND_BONDED }
                override val size get() = bonded().size
                override fun iterator() = bonded().iterator()
            })
        }

        /** Runs the main looper's due tasks until [done] or the time is up; returns [done]. */
        private fun idleUntil(timeoutMillis: Long, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMillis
            while (true) {
                idleMainLooper()
                if (done()) return true
                if (System.currentTimeMillis() >= end) return false
                Thread.sleep(10)
            }
        }

        private fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()
    }
}

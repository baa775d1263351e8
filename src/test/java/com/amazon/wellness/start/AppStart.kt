package com.amazon.wellness.start

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.Service
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Range
import android.util.Size
import android.util.SizeF
import android.view.Display
import com.amazon.alexa.accessory.DevicesInReach
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.host.BridgeHost
import com.google.firebase.messaging.FirebaseMessagingService
import java.io.File
import java.time.Duration
import java.util.UUID
import javax.sound.sampled.AudioSystem
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.util.DataSource

/**
 * Starts the app as Android would under Robolectric and plays bridge calls in place of the
 * JavaScript side. Robolectric has already created the Application that the manifest names and run
 * its onCreate; [start] grants the permissions that the manifest requests, as a user accepting the
 * prompts, then builds and resumes the manifest's launcher activity, whose React host creates the
 * modules and view managers of the application's packages. What the modules hand back is heard
 * from the first React context on, and from each context that replaces it. The phone is online
 * on Wi-Fi, its battery is charged and its Bluetooth on; while the start waits, its Bluetooth
 * broadcasts each bond made or removed, its alarms go off and its job scheduler runs the app's jobs
 * when due, and each notification that the app posts is shown.
 */
class AppStart private constructor(
    private val activity: ActivityController<out Activity>,
    private val instanceManager: ReactInstanceManager,
    private val records: Records,
) {
    /** The host of the current React context (a new one once the context is recreated). */
    val host: BridgeHost
        get() = instanceManager.bridgeHost ?: error("No React context")

    /**
     * Plays the calls, one a line: module name, method name, arguments as a JSON array (none
     * means `[]`); blank lines and lines starting with `#` are skipped. `Module getConstants`
     * answers the module's constants. Hands [out] what the modules handed back before, then each
     * call and what comes back: a synchronous method's value, each promise's result or rejection,
     * each callback's arguments and each event emitted, or the error that the call threw. A call
     * with a promise or callback is waited for up to [timeoutMillis]. Each call goes to the
     * current React context, so the calls after a restart reach the new one. In the arguments,
     * `$now` stands for the phone's time in milliseconds since the epoch, `$now+16m` for that
     * time moved on by a duration. A line starting with `Phone` is what the phone and its outside
     * services do: `Phone clock 16m` moves the phone's clock on (see [moveClock]) and
     * `Phone push {"key":"value"}` hands a push message with that data to the manifest's
     * messaging service, and `Phone call ringing +15550100` puts the phone's calls in that state
     * (`ringing` with the caller's number, `offhook`, `idle`).
     */
    fun play(lines: List<String>, timeoutMillis: Long, out: (String) -> Unit) {
        // Records heard since the start are handed on first, so what the app sent while starting
        // comes before the first call.
        records.handTo { out("  $it") }
        for (line in lines.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // The limit of 3 keeps the JSON arguments whole, spaces and all, in the third part.
            val parts = line.split(Regex("\\s+"), limit = 3)
            if (parts.size < 2) {
                out("! not a call: $line")
                continue
            }
            val (module, method) = parts
            if (module == PHONE) {
                out("> $line")
                try {
                    playPhone(method, parts.getOrElse(2) { "" }, timeoutMillis)
                } catch (e: Exception) {
                    out("  ERROR $line $e")
                }
                // Phone lines wait no React context and answer nothing; the settle lets the app
                // react before the next line.
                idleUntil(SETTLE_MILLIS) { false }
                continue
            }
            // With the phone's time at 1_000_000, `$now+16m` becomes 1_960_000. A bare `$now` has
            // an empty group and counts as `0s`.
            val arguments = parts.getOrElse(2) { "[]" }.replace(Regex("\\\$now(\\+(\\d+[smhd]))?")) {
                (now() + it.groupValues[2].ifEmpty { "0s" }.let(::millis)).toString()
            }
            out("> $module.$method $arguments")
            // After a restart the old context is gone and the new one may not be ready yet.
            if (!idleUntil(timeoutMillis) { instanceManager.bridgeHost != null }) {
                out("  ERROR $module.$method no React context within $timeoutMillis ms")
                continue
            }
            // The host is read once, so `before` and the answer wait look at the same host even if
            // the context is replaced meanwhile.
            val host = host
            val before = host.records.size
            val answersLater: Boolean
            try {
                // A module's own @ReactMethod named getConstants is called like any other; only
                // without one are the BaseJavaModule constants answered.
                val result = if (method == GET_CONSTANTS && !hasReactMethod(host, module, method)) {
                    constants(host, module)
                } else {
                    host.call(module, method, arguments)
                }
                // This is not reached when the call throws, so a failed call is never waited for.
                answersLater = answersLater(host, module, method, arguments)
                // Unit is what a method without a value gives back, so it is not printed.
                if (!answersLater && result != null && result != Unit) {
                    out("  RETURN $module.$method $result")
                }
            } catch (e: Throwable) {
                out("  ERROR $module.$method $e")
                continue
            }
            if (answersLater) {
                val answered = idleUntil(timeoutMillis) {
                    // An answer is a record named `Module.method` that came after this call.
                    host.records.drop(before).any { it.name == "$module.$method" }
                }
                if (!answered) {
                    out("  NO ANSWER $module.$method within $timeoutMillis ms")
                }
            }
            idleUntil(SETTLE_MILLIS) { false }
            // Activities are started only after the settle, so those asked for by the call's
            // delayed work are started too.
            startActivities()
        }
    }

    /**
     * Starts the activities that the app asked the phone for (see [startActivity]), those that they
     * start in turn too. When the app has opened the phone's notification access settings, the user
     * turns access on for the manifest's notification listener there, as a user accepts a permission prompt.
     */
    private fun startActivities() {
        val application = RuntimeEnvironment.getApplication()
        // nextStartedActivity hands out each one once and null when none is left. The lazy
        // sequence starts each before reading the next, so activities that it starts are picked up
        // too.
        val started = generateSequence { shadowOf(application).nextStartedActivity }.onEach(::startActivity).toList()
        if (started.none { it.action == Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS }) return
        val listener = application.packageManager
            .queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(application.packageName), 0)
            .single().serviceInfo
        // The setting is replaced, not added to, so it then names only this listener.
        Settings.Secure.putString(application.contentResolver, "enabled_notification_listeners",
            ComponentName(listener.packageName, listener.name).flattenToString())
    }

    /**
     * Plays a `Phone` line: `clock` with a duration, `push` with the message's data as a JSON object,
     * `call` with the call state and the caller's number, `display` with `add` or `remove`, `open`
     * with a link (see [open]), or `tap` with the id of a posted notification, or none for the newest
     * (see [tap]).
     */
    private fun playPhone(action: String, argument: String, timeoutMillis: Long) {
        when (action) {
            "clock" -> moveClock(millis(argument), timeoutMillis)
            "push" -> push(JSONObject(argument))
            "call" -> call(argument.split(Regex("\\s+"), limit = 2))
            "display" -> display(argument)
            "open" -> open(Uri.parse(argument))
            "tap" -> tap(argument.ifEmpty { null }?.toInt(), timeoutMillis)
            else -> throw IllegalArgumentException("No phone action $action (clock, push, call, display, open, tap)")
        }
    }

    /** The id of the display that `Phone display add` added, while it is there. */
    private var addedDisplay: Int? = null

    /**
     * Adds a second display (`add`) or removes it again (`remove`), as a phone does when it starts or
     * stops mirroring its screen to a TV over Wi-Fi: a 1920 x 1080 Wi-Fi display, turned on, for
     * presentations and not private, of which the phone's display listeners hear.
     */
    private fun display(action: String) {
        addedDisplay = when (action) {
            "add" -> addedDisplay?.let { error("A display is already added") }
                ?: ShadowDisplayManager.addDisplay("w960dp-h540dp-land-xhdpi", Display.TYPE_WIFI)
            "remove" -> ShadowDisplayManager.removeDisplay(addedDisplay ?: error("No display was added")).let { null }
            else -> throw IllegalArgumentException("No display action $action (add, remove)")
        }
    }

    /**
     * Opens the link as one tapped in another app: starts the exported activity that the phone
     * resolves for a VIEW intent of [uri], then the activities that it starts.
     */
    private fun open(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        // This only checks that an exported activity opens the link. startActivity still starts
        // nothing outside this app.
        RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.exported } ?: throw IllegalArgumentException("No activity opens $uri")
        startActivity(intent)
        startActivities()
    }

    /**
     * Taps the posted notification with that [id] (the newest one without an id), once it is posted
     * within [timeoutMillis], as a user does: sends its content intent, takes an auto-cancelling
     * notification away, and starts the activities that it asked for. An id that no posted
     * notification has is refused.
     */
    private fun tap(id: Int?, timeoutMillis: Long) {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // A null id matches every notification; the latest postTime wins.
        fun posted() = notifications.activeNotifications.filter { id == null || it.id == id }.maxByOrNull { it.postTime }
        // The result is not used here; a notification still missing after the wait makes the next
        // line throw.
        idleUntil(timeoutMillis) { posted() != null }
        val posted = posted() ?: throw IllegalArgumentException("No posted notification ${id ?: "at all"}")
        (posted.notification.contentIntent ?: error("Notification $id opens nothing")).send()
        // A notification is taken away by its tag and id, as it was posted.
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(posted.tag, posted.id)
        startActivities()
    }

    /**
     * Starts an activity of the app as the phone does: the running activity gets an intent for its
     * class in `onNewIntent` when its launch mode is singleTask; any other is created with the
     * intent and runs (an activity that finishes as it is created is destroyed). An intent that no
     * activity of the app resolves is left to other apps.
     */
    private fun startActivity(intent: Intent) {
        val application = RuntimeEnvironment.getApplication()
        val info = application.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == application.packageName } ?: return
        // Only the running activity gets onNewIntent, and only when it is singleTask; any other
        // start builds a new instance.
        if (info.name == activity.get().javaClass.name && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            activity.newIntent(intent)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val started = Robolectric.buildActivity(Class.forName(info.name) as Class<out Activity>, intent).create()
        // An activity that finishes in onCreate is never started or resumed.
        if (started.get().isFinishing) started.destroy() else started.start().postCreate(null).resume().visible()
    }

    /** The listener of the app's focus holder while a ringing call has taken its audio focus. */
    private var focusTakenFrom: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * Tells the phone's telephony listeners that the calls are in that state and the number, as the
     * phone does in each state of a call; as a phone does, it hides the number from an app that may
     * not read the call log. As a phone's ringer does, a ringing call takes transient audio focus
     * from the app's focus holder, and the calls going idle give it back.
     */
    private fun call(stateAndNumber: List<String>) {
        val state = when (stateAndNumber[0]) {
            "ringing" -> TelephonyManager.CALL_STATE_RINGING
            "offhook" -> TelephonyManager.CALL_STATE_OFFHOOK
            "idle" -> TelephonyManager.CALL_STATE_IDLE
            else -> throw IllegalArgumentException("No call state ${stateAndNumber[0]} (ringing, offhook, idle)")
        }
        val application = RuntimeEnvironment.getApplication()
        val mayReadCallLog = application.checkSelfPermission(Manifest.permission.READ_CALL_LOG) ==
            PackageManager.PERMISSION_GRANTED
        // A missing number, or one the app may not read, is handed on as "".
        val number = stateAndNumber.getOrNull(1)?.takeIf { mayReadCallLog } ?: ""
        // Robolectric's setCallState hands its listeners no number but a ringing call's, so the
        // phone keeps the state and hands it and the number to the call state listeners itself.
        val telephony = shadowOf(application.getSystemService(TelephonyManager::class.java))
        // This reaches a private field and method of ShadowTelephonyManager by name, so it fails
        // once Robolectric renames them.
        ShadowTelephonyManager::class.java.getDeclaredField("callState").apply { isAccessible = true }.setInt(telephony, state)
        @Suppress("UNCHECKED_CAST")
        (ShadowTelephonyManager::class.java.getDeclaredMethod("getListenersForFlags", Int::class.java)
            .apply { isAccessible = true }.invoke(telephony, PhoneStateListener.LISTEN_CALL_STATE) as Iterable<PhoneStateListener>)
            .forEach { it.onCallStateChanged(state, number) }
        // A second ringing keeps the listener saved by the first; offhook keeps the focus taken;
        // only idle gives it back.
        if (state == TelephonyManager.CALL_STATE_RINGING && focusTakenFrom == null) {
            // With no focus request made, nothing is taken and idle gives nothing back.
            focusTakenFrom = shadowOf(application.getSystemService(AudioManager::class.java)).lastAudioFocusRequest?.listener
            focusTakenFrom?.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            focusTakenFrom?.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
            focusTakenFrom = null
        }
    }

    /**
     * Hands a push message to the manifest's service for `com.google.firebase.MESSAGING_EVENT`, as
     * the push service delivers one: the data's values as strings, with a message id made for it
     * unless the data gives one (`google.message_id`).
     */
    private fun push(data: JSONObject) {
        val application = RuntimeEnvironment.getApplication()
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(application.packageName)
        val service = application.packageManager.queryIntentServices(intent, 0).singleOrNull()?.serviceInfo
            ?: error("The manifest names no one messaging service")
        // The id goes in before the data, so a `google.message_id` in the data overwrites it.
        intent.putExtra("google.message_id", UUID.randomUUID().toString())
        data.keys().forEach { intent.putExtra(it, data.get(it).toString()) }
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(service.name) as Class<out Service>, intent)
            .create().startCommand(0, 1).destroy()
    }

    /** Pauses, stops and destroys the activity, then shuts the phone's calendar provider down. */
    fun stop() {
        activity.pause().stop().destroy()
        // A timeout of 0 with a done check that is always true runs a single pass of the looper,
        // jobs and phone.
        idleUntil(0) { true }
        calendar?.shutdown()
    }

    /** Whether the host gives the method a Promise or Callback after the arguments. */
    private fun answersLater(host: BridgeHost, module: String, method: String, arguments: String): Boolean {
        if (!hasReactMethod(host, module, method)) return false
        // The arguments fill the leading parameters; only the parameters after them are given by
        // the host.
        val given = org.json.JSONArray(arguments).length()
        val reactMethod = host.getModule(module)!!.javaClass.methods
            .first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        // For `fun load(id: String, promise: Promise)` called with `["a"]`, dropping 1 leaves
        // Promise, so it answers later.
        return reactMethod.parameterTypes.drop(given)
            .any { it == Promise::class.java || it == Callback::class.java }
    }

    private fun hasReactMethod(host: BridgeHost, module: String, method: String): Boolean =
        host.getModule(module)?.javaClass?.methods.orEmpty()
            .any { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }

    /** The module's constants as a JSON object, or null when it offers none. */
    private fun constants(host: BridgeHost, module: String): Any? {
        val nativeModule = host.getModule(module) ?: throw IllegalArgumentException("No native module named $module")
        // A module that is not a BaseJavaModule, or that has no constants, gives null and so
        // prints nothing.
        return (nativeModule as? BaseJavaModule)?.constants?.let { JSONObject.wrap(it) }
    }

    /**
     * What the current host hands back: kept until [handTo] names where it goes, then handed on
     * as it comes. A host that a new one replaced is no longer heard.
     */
    private class Records {
        private val early = mutableListOf<BridgeHost.Record>()
        private var out: ((BridgeHost.Record) -> Unit)? = null
        private var host: BridgeHost? = null
        /**
         * One listener instance, so removeListener removes the very one that was added.
         */
        private val listener = BridgeHost.Listener(::onRecord)

        fun listenTo(host: BridgeHost) {
            // The replaced host is no longer heard, so its late records never mix with the new
            // one's.
            this.host?.removeListener(listener)
            this.host = host
            host.addListener(listener)
        }

        /**
         * Records may come on other threads. Sharing the lock with onRecord means none arrives
         * between the replay of `early` and the switch to `out`, and none is lost or reordered.
         */
        @Synchronized
        fun handTo(out: (BridgeHost.Record) -> Unit) {
            early.forEach(out)
            early.clear()
            this.out = out
        }

        @Synchronized
        private fun onRecord(record: BridgeHost.Record) {
            val out = out
            if (out == null) early.add(record) else out(record)
        }
    }

    companion object {
        private const val SETTLE_MILLIS = 300L
        private const val GET_CONSTANTS = "getConstants"
        private const val PHONE = "Phone"

        /**
         * Grants the manifest's requested permissions, builds the manifest's launcher activity
         * with its launch intent, creates, starts and resumes it, and waits up to [timeoutMillis]
         * for the React context.
         */
        fun start(timeoutMillis: Long): AppStart {
            val application = RuntimeEnvironment.getApplication()
            // The battery, cameras, sound, calendar and network are in place before the activity
            // is built, so the app finds them from its first start.
            chargeBattery(application)
            fitCameras(application)
            playAudio(application)
            calendar = Robolectric.setupContentProvider(PhoneCalendar::class.java, CalendarContract.AUTHORITY)
            val network = goOnline(application)
            // Jobs needs the Wi-Fi network that goOnline returns, to meet network constraints and
            // hand it to jobs.
            jobs = Jobs(application, network)
            phone = Phone(application, bondBandsInReach(application))
            // A null class name means the manifest names no Application class, and Robolectric's
            // default is fine.
            check(application.applicationInfo.className in setOf(null, application.javaClass.name)) {
                "Started ${application.javaClass.name}, the manifest names ${application.applicationInfo.className}"
            }
            @Suppress("DEPRECATION")
            val requested = application.packageManager
                .getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            // A manifest that requests nothing gives null, hence orEmpty.
            shadowOf(application).grantPermissions(*requested.orEmpty())
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
                ?: error("The manifest names no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            val instanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
            val records = Records()
            // The listener is added before the activity is built, so the first context is heard.
            // It runs again for each context that replaces one.
            instanceManager.addReactInstanceEventListener {
                instanceManager.bridgeHost?.let(records::listenTo)
            }
            val activity = Robolectric.buildActivity(activityClass, intent).setup()
            if (!idleUntil(timeoutMillis) { instanceManager.bridgeHost != null }) {
                error("No React context within $timeoutMillis ms")
            }
            return AppStart(activity, instanceManager, records)
        }

        /**
         * The phone's battery, as Android tells of it in the sticky `ACTION_BATTERY_CHANGED`
         * broadcast: three quarters charged, unplugged and discharging.
         */
        private fun chargeBattery(application: Application) {
            @Suppress("DEPRECATION")
            application.sendStickyBroadcast(
                Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PRESENT, true)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 75)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            )
        }

        /**
         * The phone's two cameras, as the camera service lists them: a back one (id 0) and a front
         * one (id 1), each with a 4.4 mm lens on a 5.6 x 4.2 mm sensor, 30 frames a second, and
         * 1280 x 720 and 1920 x 1080 outputs.
         */
        private fun fitCameras(application: Application) {
            val cameras = shadowOf(application.getSystemService(CameraManager::class.java))
            listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
                val outputs = StreamConfigurationMapBuilder.newBuilder()
                listOf(Size(1280, 720), Size(1920, 1080)).forEach { outputs.addOutputSize(it) }
                val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
                shadowOf(characteristics).apply {
                    set(CameraCharacteristics.LENS_FACING, facing)
                    set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4.4f))
                    set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(5.6f, 4.2f))
                    set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
                    set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, outputs.build())
                }
                cameras.addCamera(id.toString(), characteristics)
            }
        }

        /**
         * The phone's sound: its media volume is at 10 of its 15 steps, and its media player plays the
         * audio files that Java's sound API reads (WAV, AIFF, AU), each for the length that its
         * header gives; it cannot play other files, as the JVM has no other codec.
         */
        private fun playAudio(application: Application) {
            application.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0)
            // DataSource keeps its source in a private field, read here by name.
            val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
            ShadowMediaPlayer.setMediaInfoProvider { dataSource ->
                runCatching {
                    val format = AudioSystem.getAudioFileFormat(File(Uri.parse(source.get(dataSource) as String).path!!))
                    // 44_100 frames at 44_100 frames a second give 1000 ms. A file that cannot be
                    // read gives null.
                    ShadowMediaPlayer.MediaInfo((format.frameLength * 1000L / format.format.frameRate).toInt(), 0)
                }.getOrNull()
            }
        }

        /**
         * The phone has Bluetooth and Bluetooth LE, turned on. Its Bluetooth bonds each band of the
         * devices file (`-Daccessory.devices`) that the app asks to bond, and lists it among the
         * bonded devices from then on; returns the bands.
         */
        private fun bondBandsInReach(application: Application): List<BluetoothDevice> {
            shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
            shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
            val adapter = application.getSystemService(BluetoothManager::class.java).adapter
            shadowOf(adapter).setEnabled(true)
            val bands = DevicesInReach.fromSetting().bands.map { band ->
                adapter.getRemoteDevice(band.accessory.address).also {
                    shadowOf(it).setName(band.accessory.name)
                    shadowOf(it).setCreatedBond(true)
                }
            }
            // Without bands, the adapter's bonded devices are left as Robolectric has them.
            if (bands.isEmpty()) return bands
            // The set is read afresh each time, so bonds made or removed later show at once.
            shadowOf(adapter).setBondedDevices(object : AbstractSet<BluetoothDevice>() {
                private fun bonded() = bands.filter { it.bondState == BluetoothDevice.BOND_BONDED }
                override val size get() = bonded().size
                override fun iterator() = bonded().iterator()
            })
            return bands
        }

        /**
         * The phone joins a Wi-Fi network with validated internet access, as a phone online does: it
         * becomes the active network, and the app's network callbacks hear of it. Returns it.
         */
        private fun goOnline(application: Application): Network {
            val connectivity = application.getSystemService(ConnectivityManager::class.java)
            val wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
            shadowOf(connectivity).setActiveNetworkInfo(wifi)
            // The active network comes from the Wi-Fi info just set as active.
            val network = connectivity.activeNetwork ?: error("No Wi-Fi network")
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            listOf(
                NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_FOREGROUND,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
            ).forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
            // Only callbacks registered by now, such as those from the Application's onCreate,
            // hear of it here.
            shadowOf(connectivity).networkCallbacks.forEach {
                it.onAvailable(network)
                it.onCapabilitiesChanged(network, capabilities)
            }
            return network
        }

        private var jobs: Jobs? = null
        private var phone: Phone? = null
        private var calendar: PhoneCalendar? = null

        /** How far the `Phone clock` lines have moved the phone's clock on. */
        private var clockMillis = 0L

        /** The phone's time in milliseconds since the epoch: this machine's, moved on by [clockMillis]. */
        private fun now() = System.currentTimeMillis() + clockMillis

        /** A duration such as `61s`, `16m`, `25h` or `2d` in milliseconds. */
        private fun millis(duration: String): Long {
            val (amount, unit) = Regex("(\\d+)([smhd])").matchEntire(duration)?.destructured
                ?: throw IllegalArgumentException("Not a duration (such as 61s, 16m, 25h, 2d): $duration")
            // `16m` is 16 x 60_000 = 960_000 ms.
            return amount.toLong() * mapOf("s" to 1_000L, "m" to 60_000L, "h" to 3_600_000L, "d" to 86_400_000L)[unit]!!
        }

        /**
         * Moves the phone's clock on by [millis], as that much time passing on the phone: it stops
         * at each time on the way when an alarm or a job comes due, runs the main looper's work that
         * is due then (each delayed task once), fires the due alarms and starts the due jobs, and
         * waits up to [timeoutMillis] for the jobs to finish before going on.
         */
        private fun moveClock(millis: Long, timeoutMillis: Long) {
            var left = millis
            while (left > 0) {
                // Moving 16m with an alarm due in 5m steps 5m first, then the rest. Dues of 0 or
                // less are left out, so each step is positive and the loop ends.
                val step = listOfNotNull(jobs?.nextDueIn(), phone?.nextAlarmIn()).filter { it > 0 }.plus(left).min()
                clockMillis += step
                // The phone's wall time and Robolectric's clock move by the same step, so RTC and
                // elapsed-time alarms agree.
                ShadowSystemClock.advanceBy(Duration.ofMillis(step))
                left -= step
                // With no jobs created, the check counts as idle.
                idleUntil(timeoutMillis) { jobs?.idle() != false }
            }
        }

        /**
         * The phone's job scheduler: runs each pending job whose constraints the phone meets (online,
         * not charging, not idle; battery and storage are not low) once its minimum latency has passed,
         * starting the manifest's JobService with the job's parameters. A one-off job is dropped once
         * it finishes, or runs again after its backoff when it asks to; a periodic one runs again once
         * its interval has passed. Jobs are told apart by id: a job scheduled again under the id of a
         * running one stops that one, and its latency counts from then.
         */
        private class Jobs(private val application: Application, private val network: Network) {
            private class Run(val job: JobInfo, val controller: ServiceController<out JobService>, val parameters: JobParameters)

            private val scheduler = application.getSystemService(JobScheduler::class.java)
            private val connectivity = application.getSystemService(ConnectivityManager::class.java)
            private val scheduled = mutableMapOf<Int, JobInfo>()
            private val due = mutableMapOf<Int, Long>()
            private val retries = mutableMapOf<Int, Int>()
            private val running = mutableMapOf<Int, Run>()

            fun runDue() {
                val now = now()
                /**
                 * removeAll also ends each finished job, dropping or retrying it through finish.
                 */
                running.values.removeAll { finished(it, now) }
                for (job in scheduler.allPendingJobs) {
                    // put returns the JobInfo held before. A different object means the id was
                    // scheduled again, so the running one stops and its due time and retries start
                    // over.
                    if (scheduled.put(job.id, job) !== job) {
                        running.remove(job.id)?.let(::stop)
                        due.remove(job.id)
                        retries.remove(job.id)
                    }
                    if (job.id in running || !meetsConstraints(job)) continue
                    // A job's due time is set the first time it is seen, so its minimum latency
                    // counts from then.
                    if (now < due.getOrPut(job.id) { now + job.minLatencyMillis }) continue
                    start(job, now)
                }
            }

            /** Whether no job is running. */
            fun idle() = running.isEmpty()

            /** Milliseconds until the next job that waits comes due, or null. */
            fun nextDueIn(): Long? = scheduler.allPendingJobs
                .filter { it.id !in running && meetsConstraints(it) }
                .mapNotNull { due[it.id] }.minOrNull()?.minus(now())

            private fun meetsConstraints(job: JobInfo): Boolean =
                !job.isRequireCharging && !job.isRequireDeviceIdle &&
                    job.requiredNetwork?.canBeSatisfiedBy(connectivity.getNetworkCapabilities(network)) != false

            private fun start(job: JobInfo, now: Long) {
                // the service as the manifest declares it (Android refuses to schedule any other)
                @Suppress("DEPRECATION")
                val service = application.packageManager.getServiceInfo(job.service, 0)
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildService(Class.forName(service.name) as Class<out JobService>)
                val parameters = JobParameters(
                    null, null, job.id, job.extras, job.transientExtras, null, 0, false, job.isExpedited, false,
                    null, null, network.takeIf { job.requiredNetwork != null }
                )
                println("  JOB ${name(job)} ${job.id} started")
                // A periodic job's next run counts from its start, not from its finish.
                if (job.isPeriodic) due[job.id] = now + job.intervalMillis
                val run = Run(job, controller, parameters)
                // onStartJob returning false means the job is already done, so it finishes at once
                // without a retry.
                if (controller.create().get().onStartJob(parameters)) {
                    running[job.id] = run
                } else {
                    finish(run, false, now)
                }
            }

            private fun name(job: JobInfo) = job.service.className.substringAfterLast('.')

            /** Stops a running job whose id was scheduled again, as Android does. */
            private fun stop(run: Run) {
                println("  JOB ${name(run.job)} ${run.job.id} stopped")
                run.controller.get().onStopJob(run.parameters)
                run.controller.destroy()
            }

            /** Whether the job's service has finished it; if so, ends the service and drops or retries the job. */
            private fun finished(run: Run, now: Long): Boolean {
                val service = shadowOf(run.controller.get())
                if (!service.isJobFinished) return false
                finish(run, service.isRescheduleNeeded, now)
                return true
            }

            private fun finish(run: Run, retry: Boolean, now: Long) {
                val job = run.job
                println("  JOB ${name(job)} ${job.id} finished${if (retry) ", to run again" else ""}")
                run.controller.destroy()
                // A periodic job already has its next due time, so a retry request is not used for
                // it.
                if (job.isPeriodic) return
                if (retry) {
                    val attempt = retries.merge(job.id, 1, Int::plus)!!
                    val backoff = if (job.backoffPolicy == JobInfo.BACKOFF_POLICY_LINEAR) {
                        job.initialBackoffMillis * attempt
                    } else {
                        // With 30_000 ms initial backoff, the attempts wait 30, 60, 90 s when
                        // linear and 30, 60, 120 s when exponential, capped at
                        // MAX_BACKOFF_DELAY_MILLIS.
                        job.initialBackoffMillis shl (attempt - 1)
                    }
                    due[job.id] = now + minOf(backoff, JobInfo.MAX_BACKOFF_DELAY_MILLIS)
                } else {
                    due.remove(job.id)
                    retries.remove(job.id)
                    // Cancelled only while the same JobInfo is still pending; a job scheduled
                    // again meanwhile stays.
                    if (scheduler.getPendingJob(job.id) === job) {
                        scheduler.cancel(job.id)
                        scheduled.remove(job.id)
                    }
                }
            }
        }

        /**
         * What else the phone does while the start waits: its Bluetooth broadcasts each change of a
         * band's bond (`ACTION_BOND_STATE_CHANGED` with the device, the previous and the new state),
         * and a band whose bond was removed can be bonded again; its alarm manager fires the alarms
         * that are due (wall clock alarms by the phone's time); its notification shade prints each
         * notification that the app posts or updates (`NOTIFICATION id "title" "text"`).
         */
        private class Phone(private val application: Application, private val bands: List<BluetoothDevice>) {
            /**
             * The states at the start are the baseline, so only later changes are broadcast.
             */
            private val bondStates = bands.associateWith { it.bondState }.toMutableMap()
            private val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
            private val notifications = application.getSystemService(NotificationManager::class.java)
            private val shown = mutableMapOf<Pair<String?, Int>, Notification>()

            fun runDue() {
                broadcastBondChanges()
                alarms.scheduledAlarms.filter { dueIn(it) <= 0 }.forEach(alarms::fireAlarm)
                showNotifications()
            }

            /** Milliseconds until the next alarm goes off, or null. */
            fun nextAlarmIn(): Long? = alarms.scheduledAlarms.minOfOrNull(::dueIn)

            private fun dueIn(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm): Long =
                alarm.triggerAtMs - when (alarm.type) {
                    // Wall clock alarms compare with the phone's moved time; the others with
                    // elapsed realtime, which the clock shadow moves too.
                    AlarmManager.RTC, AlarmManager.RTC_WAKEUP -> now()
                    else -> SystemClock.elapsedRealtime()
                }

            private fun broadcastBondChanges() {
                for (band in bands) {
                    // Every band is in the map, so the previous state is never null.
                    val previous = bondStates.put(band, band.bondState)!!
                    if (previous == band.bondState) continue
                    // A band whose bond was removed may be bonded again.
                    if (band.bondState == BluetoothDevice.BOND_NONE) shadowOf(band).setCreatedBond(true)
                    application.sendBroadcast(
                        Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, band)
                            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, band.bondState)
                    )
                }
            }

            private fun showNotifications() {
                for (posted in notifications.activeNotifications) {
                    // Compared by identity: a notification posted again with a new Notification
                    // object prints again, an unchanged one never.
                    if (shown.put(posted.tag to posted.id, posted.notification) === posted.notification) continue
                    val extras = posted.notification.extras
                    println(
                        "  NOTIFICATION ${posted.id} \"${extras.getCharSequence(Notification.EXTRA_TITLE)}\" " +
                            "\"${extras.getCharSequence(Notification.EXTRA_TEXT)}\""
                    )
                }
            }
        }

        /**
         * Runs the main looper until [done] or the time is up, moving its clock on as the time
         * passes, so that delayed main-thread work runs when due, and runs what the phone does
         * meanwhile (its jobs, alarms, Bluetooth broadcasts and notifications); returns [done].
         */
        private fun idleUntil(timeoutMillis: Long, done: () -> Boolean): Boolean {
            val start = System.currentTimeMillis()
            var moved = 0L
            while (true) {
                val elapsed = System.currentTimeMillis() - start
                // The looper moves on by the wall time since the last pass: passes at 0, 12 and 25
                // ms move it 0, 12 and 13 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - moved))
                moved = elapsed
                jobs?.runDue()
                phone?.runDue()
                if (done()) return true
                // done is checked before the timeout, so a timeout of 0 still runs one pass and
                // can succeed.
                if (elapsed >= timeoutMillis) return false
                Thread.sleep(10)
            }
        }
    }
}

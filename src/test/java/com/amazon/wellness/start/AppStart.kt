package com.amazon.wellness.start

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import com.amazon.alexa.accessory.DevicesInReach
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.host.BridgeHost
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Starts the app as Android would under Robolectric and plays bridge calls in place of the
 * JavaScript side. Robolectric has already created the Application that the manifest names and run
 * its onCreate; [start] grants the permissions that the manifest requests, as a user accepting the
 * prompts, then builds and resumes the manifest's launcher activity, whose React host creates the
 * modules and view managers of the application's packages. What the modules hand back is heard
 * from the first React context on, and from each context that replaces it. The phone is online
 * on Wi-Fi, and while the start waits its job scheduler runs the app's jobs that are due.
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
     * current React context, so the calls after a restart reach the new one.
     */
    fun play(lines: List<String>, timeoutMillis: Long, out: (String) -> Unit) {
        records.handTo { out("  $it") }
        for (line in lines.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 3)
            if (parts.size < 2) {
                out("! not a call: $line")
                continue
            }
            val (module, method) = parts
            val arguments = parts.getOrElse(2) { "[]" }
            out("> $module.$method $arguments")
            if (!idleUntil(timeoutMillis) { instanceManager.bridgeHost != null }) {
                out("  ERROR $module.$method no React context within $timeoutMillis ms")
                continue
            }
            val host = host
            val before = host.records.size
            val answersLater: Boolean
            try {
                val result = if (method == GET_CONSTANTS && !hasReactMethod(host, module, method)) {
                    constants(host, module)
                } else {
                    host.call(module, method, arguments)
                }
                answersLater = answersLater(host, module, method, arguments)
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
        idleUntil(0) { true }
    }

    /** Whether the host gives the method a Promise or Callback after the arguments. */
    private fun answersLater(host: BridgeHost, module: String, method: String, arguments: String): Boolean {
        if (!hasReactMethod(host, module, method)) return false
        val given = org.json.JSONArray(arguments).length()
        val reactMethod = host.getModule(module)!!.javaClass.methods
            .first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        return reactMethod.parameterTypes.drop(given)
            .any { it == Promise::class.java || it == Callback::class.java }
    }

    private fun hasReactMethod(host: BridgeHost, module: String, method: String): Boolean =
        host.getModule(module)?.javaClass?.methods.orEmpty()
            .any { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }

    /** The module's constants as a JSON object, or null when it offers none. */
    private fun constants(host: BridgeHost, module: String): Any? {
        val nativeModule = host.getModule(module) ?: throw IllegalArgumentException("No native module named $module")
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
        private val listener = BridgeHost.Listener(::onRecord)

        fun listenTo(host: BridgeHost) {
            this.host?.removeListener(listener)
            this.host = host
            host.addListener(listener)
        }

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

        /**
         * Grants the manifest's requested permissions, builds the manifest's launcher activity
         * with its launch intent, creates, starts and resumes it, and waits up to [timeoutMillis]
         * for the React context.
         */
        fun start(timeoutMillis: Long): AppStart {
            val application = RuntimeEnvironment.getApplication()
            bondBandsInReach(application)
            val network = goOnline(application)
            jobs = Jobs(application, network)
            notifications = Notifications(application)
            check(application.applicationInfo.className in setOf(null, application.javaClass.name)) {
                "Started ${application.javaClass.name}, the manifest names ${application.applicationInfo.className}"
            }
            @Suppress("DEPRECATION")
            val requested = application.packageManager
                .getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            shadowOf(application).grantPermissions(*requested.orEmpty())
            val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
                ?: error("The manifest names no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            val instanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
            val records = Records()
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
            shadowOf(connectivity).networkCallbacks.forEach {
                it.onAvailable(network)
                it.onCapabilitiesChanged(network, capabilities)
            }
            return network
        }

        private var jobs: Jobs? = null

        /**
         * The phone's job scheduler: runs each pending job whose constraints the phone meets (online,
         * not charging, not idle; battery and storage are not low) once its minimum latency has passed,
         * starting the manifest's JobService with the job's parameters. A one-off job is dropped once
         * it finishes, or runs again after its backoff when it asks to; a periodic one runs once.
         */
        private class Jobs(private val application: Application, private val network: Network) {
            private val scheduler = application.getSystemService(JobScheduler::class.java)
            private val connectivity = application.getSystemService(ConnectivityManager::class.java)
            private val due = mutableMapOf<JobInfo, Long>()
            private val retries = mutableMapOf<JobInfo, Int>()
            private val running = mutableMapOf<JobInfo, ServiceController<out JobService>>()
            private val ranPeriodic = mutableSetOf<Int>()

            fun runDue() {
                val now = System.currentTimeMillis()
                running.entries.removeAll { (job, controller) -> finished(job, controller, now) }
                for (job in scheduler.allPendingJobs) {
                    if (job in running || job.isPeriodic && job.id in ranPeriodic || !meetsConstraints(job)) continue
                    if (now < due.getOrPut(job) { now + job.minLatencyMillis }) continue
                    start(job)
                }
            }

            private fun meetsConstraints(job: JobInfo): Boolean =
                !job.isRequireCharging && !job.isRequireDeviceIdle &&
                    job.requiredNetwork?.canBeSatisfiedBy(connectivity.getNetworkCapabilities(network)) != false

            private fun start(job: JobInfo) {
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
                if (job.isPeriodic) ranPeriodic.add(job.id)
                if (controller.create().get().onStartJob(parameters)) {
                    running[job] = controller
                } else {
                    finish(job, controller, false, 0)
                }
            }

            private fun name(job: JobInfo) = job.service.className.substringAfterLast('.')

            /** Whether the job's service has finished it; if so, ends the service and drops or retries the job. */
            private fun finished(job: JobInfo, controller: ServiceController<out JobService>, now: Long): Boolean {
                val service = shadowOf(controller.get())
                if (!service.isJobFinished) return false
                finish(job, controller, service.isRescheduleNeeded, now)
                return true
            }

            private fun finish(job: JobInfo, controller: ServiceController<out JobService>, retry: Boolean, now: Long) {
                println("  JOB ${name(job)} ${job.id} finished${if (retry) ", to run again" else ""}")
                controller.destroy()
                if (job.isPeriodic) return
                if (retry) {
                    val attempt = retries.merge(job, 1, Int::plus)!!
                    val backoff = if (job.backoffPolicy == JobInfo.BACKOFF_POLICY_LINEAR) {
                        job.initialBackoffMillis * attempt
                    } else {
                        job.initialBackoffMillis shl (attempt - 1)
                    }
                    due[job] = now + minOf(backoff, JobInfo.MAX_BACKOFF_DELAY_MILLIS)
                } else {
                    due.remove(job)
                    retries.remove(job)
                    if (scheduler.getPendingJob(job.id) === job) scheduler.cancel(job.id)
                }
            }
        }

        private var notifications: Notifications? = null

        /** Prints each notification that the app posts, once, with its title and text. */
        private class Notifications(application: Application) {
            private val manager = application.getSystemService(NotificationManager::class.java)
            private val seen = mutableSetOf<Notification>()

            fun report() {
                shadowOf(manager).allNotifications.filter(seen::add).forEach {
                    val title = it.extras.getCharSequence(Notification.EXTRA_TITLE)
                    println("  NOTIFICATION $title: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
                }
            }
        }

        /**
         * Runs the main looper until [done] or the time is up, moving its clock on as the time
         * passes, so that delayed main-thread work runs when due, runs the jobs that are due and
         * prints the notifications posted; returns [done].
         */
        private fun idleUntil(timeoutMillis: Long, done: () -> Boolean): Boolean {
            val start = System.currentTimeMillis()
            var moved = 0L
            while (true) {
                val elapsed = System.currentTimeMillis() - start
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - moved))
                moved = elapsed
                jobs?.runDue()
                notifications?.report()
                if (done()) return true
                if (elapsed >= timeoutMillis) return false
                Thread.sleep(10)
            }
        }
    }
}

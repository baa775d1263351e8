package com.amazon.wellness.start

import com.amazon.wellness.localservices.LocalServices
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start (README, "Start"): run by surefire on its own with `-Dtest=Start`, the calls
 * file named by `-Dcalls=FILE` (a relative name is taken from the repository's root). Prints each
 * call and what comes back, then stops the app. The app's services (stand-in LocalServices) start
 * before Robolectric creates the Application, keeping uploads under `-Dservices.dir` (default
 * `target/services`) and reading what the run gives from `-Dservices.data` (default `start/services`).
 * With `-Dstart.signedIn=true` the app starts signed in ([ReturningUser]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReturningUser::class])
class Start {
    @Test
    fun start() {
        // The file has no default, so the run fails at once without it.
        val name = System.getProperty("calls") ?: error("Name the calls file: -Dcalls=FILE")
        // Relative names follow start.dir, not the working directory, when start.dir is set.
        val file = File(name).let { if (it.isAbsolute) it else File(System.getProperty("start.dir", "."), name) }
        // In milliseconds, used both for starting the app and for each call. A value that is not a
        // number throws NumberFormatException.
        val timeout = System.getProperty("callTimeoutMillis", "10000").toLong()
        val app = AppStart.start(timeout)
        println("Started: ${app.host.nativeModules.size} modules, ${app.host.viewManagers.size} view managers")
        println("Modules: ${app.host.nativeModules.map { it.name }.sorted().joinToString(" ")}")
        app.play(file.readLines(), timeout) { println(it) }
        app.stop()
        println("Stopped")
    }

    companion object {
        private var services: LocalServices? = null

        @JvmStatic
        @BeforeClass
        fun startServices() {
            val data = File(System.getProperty("services.data") ?: "start/services")
                .let { if (it.isAbsolute) it else File(System.getProperty("start.dir", "."), it.path) }
            // Unlike the data directory, the uploads directory is resolved against the working
            // directory, not start.dir.
            services = LocalServices.start(File(System.getProperty("services.dir") ?: "target/services").absoluteFile, data)
            println("Services at ${services!!.origin}, uploads kept in ${services!!.root}")
        }

        @JvmStatic
        @AfterClass
        fun stopServices() {
            // services stays null if startServices threw before assigning it, so the null check
            // keeps this from hiding that failure.
            services?.close()
        }
    }
}

/*
 * Sets up process-wide java.util.logging so records reach logcat through a supplied function and,
 * through a CoroutineHandler given an actor's channel, four rotating files. init must run first:
 * it calls initLoggingFramework, which builds the actor and root handlers and completes
 * deferredChannel, then creates the FileHandler and completes deferredFileHandler. The actor
 * handles every file write, flush, close and read-back on one thread, so fetchDeviceLogs and
 * saveLogs see messages in send order.
 */
package com.amazon.wellness.platform.logging

import android.content.Context
import android.os.Environment
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.coroutines.deferredBridge
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

private val mb25 = 25 * 1024 * 1024
private val logBaseFileName = "axle-log"
private val logFileCountLimit = 4
/**
 * 25 * 1024 * 1024 = 26,214,400 bytes split over 4 files gives 6,553,600 per file, the same number
 * init passes as 65536 * 100.
 */
private val logFileSizeLimit = mb25 / logFileCountLimit
private val totalLogSizeLimit = logFileCountLimit * logFileSizeLimit

private val dateFormatString = "yyyy-MM-dd HH:mm:ss.SSSZ"

/**
 * Routes java.util.logging records to logcat and, through a single actor, to rotating log files.
 */
object AxleLog {

    /**
     * One dedicated thread runs the actor and fetchDeviceLogs, so file operations happen one at a
     * time in arrival order.
     */
    private val loggerContext: CoroutineContext = newSingleThreadContext("loggerContext")

    /**
     * The actor awaits this for every message, so messages sent before init finishes queue instead
     * of failing; after a failed init each await throws.
     */
    private val deferredFileHandler = CompletableDeferred<FileHandlerData>()
    private var deferredChannel = CompletableDeferred<SendChannel<FileHandlerActorMessage>>()

    private fun initLoggingFramework(logcatFn: (Int, String, String) -> Int) {
        // The lock plus the completed check make repeat or concurrent calls do nothing, so only
        // one actor is created and handlers are added once.
        synchronized(deferredChannel) {
            if (!deferredChannel.isCompleted) {
                try {
                    val channel = createFileHandlerActor()

                    val topLevelLogger = Logger.getLogger("")

                    topLevelLogger.addHandler(MissingLogcatLogsHandler(logcatFn))
                    topLevelLogger.addHandler(CoroutineHandler(loggerContext, channel, GlobalScope))

                    // Make it finer so that we get as much as our backend will support logging but on store build we should lose some of this
                    if (BuildInfo.current().isStoreBuild) {
                        // Store builds drop FINE and FINER, so debug and verbose calls are
                        // discarded by loggers inheriting this level.
                        topLevelLogger.level = Level.INFO
                    } else {
                        topLevelLogger.level = Level.FINER
                    }

                    topLevelLogger.info("Initialized root logger.")
                    deferredChannel.complete(channel)
                } catch (t: Throwable) {
                    // Storing the failure makes fetchDeviceLogs rethrow it from await instead of
                    // waiting forever.
                    deferredChannel.completeExceptionally(t)
                }
            }
        }
    }

    @ObsoleteCoroutinesApi
    private fun createFileHandlerActor() = GlobalScope.actor<FileHandlerActorMessage>(loggerContext, Channel.UNLIMITED) {
        for (m in channel) {
            // Write, flush and close errors, including a failed init, are swallowed so the loop
            // keeps running.
            when (m) {
                is FileHandlerActorMessage.LogMessage -> try { deferredFileHandler.await().handler.publish(m.record) } catch (e: kotlin.Exception) { }
                is FileHandlerActorMessage.Flush -> try { deferredFileHandler.await().handler.flush() } catch (e: kotlin.Exception) { }
                is FileHandlerActorMessage.Close -> try { deferredFileHandler.await().handler.close() } catch (e: kotlin.Exception) { }
                is FileHandlerActorMessage.GetAllLogs -> {
                    try {
                        var directory = deferredFileHandler.await().logsDirectory;
                        val listOfFiles: Array<File> = File(directory).listFiles()
                        // Oldest modification first, so concatenated lines come out in rotation
                        // order.
                        listOfFiles.sortBy { it.lastModified() }

                        val logFiles = mutableListOf<File>()
                        for (f in listOfFiles) {
                            if (f.isFile && f.name.contains("axle-log")) {
                                logFiles.add(f)
                            }
                        }

                        // Lazy: files are opened only when the receiver iterates, on the
                        // receiver's thread after the actor has moved on.
                        val lines = sequence {
                            for (f in logFiles) {
                                f.bufferedReader().use {
                                    yieldAll(it.lineSequence())
                                }
                            }
                        }
                        m.done.complete(lines)
                    } catch (e: kotlin.Exception) {
                        m.done.completeExceptionally(e)
                    }
                }
            }
        }
    }

    /**
     * @param logFilesDirectory A directory where all the log files are going to be saved in.
     * @param logcatFn This is a function that takes in a log level, a tag, a message and then sends it to be displayed in logcat.
     */
    fun init(logFilesDirectory: String, logcatFn: (Int, String, String) -> Int) {
        synchronized(deferredFileHandler) {
            if (!deferredFileHandler.isCompleted) {
                try {
                    // Runs first so the actor exists to queue records, including the info lines
                    // below, before the file handler does.
                    initLoggingFramework(logcatFn)
                    // With count 4 and no generation token, FileHandler writes axle-log.0 through
                    // axle-log.3 here.
                    val pattern = "$logFilesDirectory/axle-log"

                    val fh = FileHandler(pattern,
                            // 6400KB per file
                            65536 * 100,
                            // 4 files in rotation
                            4,
                            // append mode adds to existing log files.
                            true)

                    fh.formatter = LogcatStyleFormatter()
                    val fileHandlerData = FileHandlerData(logFilesDirectory, fh)

                    Logger.getLogger("").info("initialized file handler for logger")
                    // Releases the actor to write everything queued so far, in send order.
                    deferredFileHandler.complete(fileHandlerData)
                } catch (e: Throwable) {
                    deferredFileHandler.completeExceptionally(e)
                }

            }
        }
    }

    /**
     * Finer is the closest to "debug" / "verbose" log levels
     */
    fun verbose(tag: String, log: String) {
        reportLog(tag, log, Level.FINER, null)
    }

    fun debug(tag: String, log: String) {
        reportLog(tag, log, Level.FINE, null)
    }

    fun info(tag: String, log: String) {
        reportLog(tag, log, Level.INFO, null)
    }

    fun warn(tag: String, log: String) {
        reportLog(tag, log, Level.WARNING, null)
    }

    fun error(tag: String, log: String) {
        reportLog(tag, log, Level.SEVERE, null)
    }

    fun error(tag: String, log: String, throwable: Throwable) {
        reportLog(tag, log, Level.SEVERE, throwable)
    }

    private fun reportLog(tag: String, log: String, level: Level, throwable: Throwable?) {
        Logger.getLogger(tag).log(level, log, throwable)
    }

    /**
     * Asks the file handler actor for all logged lines; they are delivered lazily through [done].
     */
    suspend fun fetchDeviceLogs(done: CompletableDeferred<Sequence<String>>) {
        // Suspends until init has created the channel; send returns at once and the lines arrive
        // later through done.
        withContext(loggerContext) {
            val channel = deferredChannel.await()
            channel.send(FileHandlerActorMessage.GetAllLogs(done))
        }
    }

    /**
     * Writes logs to the file system
     * @return The complete path of the file in the device
     */
    suspend fun saveLogs(context: Context) : String{
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
        val date = Date()

        val fileName = "axle-log_${df.format(date)}.txt"

        // The lines from fetchDeviceLogs are lazy, so the rotated files are actually read during
        // joinToString below.
        val logs = deferredBridge { fetchDeviceLogs(it) }
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "logs")
        dir.mkdirs()
        val file = File(dir, fileName)
        file.writeText(logs.joinToString("\n"))
        return file.toString()
    }
}

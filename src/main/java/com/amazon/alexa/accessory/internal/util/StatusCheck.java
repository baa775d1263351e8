package com.amazon.alexa.accessory.internal.util;

import android.os.Handler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that logs a message when a time interval is reached.
 */
public class StatusCheck {
    /**
     * Floor on the logging interval, so a status check never logs more often than once a minute.
     */
    private static final long MINIMUM_INTERVAL_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final String logTag;
    private final long intervalInMillis;
    private final long initialTime;
    private final AtomicBoolean running;
    private final Handler statusCheckHandler;
    private final Runnable statusCheckRunnable;

    /**
     * Construct a new {@link StatusCheck} instance.
     *
     * @param logTag The tag that will be used to log the status messages.
     * @param intervalInMillis The interval in milliseconds between 2 consecutive status check messages.
     */
    public StatusCheck(final String logTag, final long intervalInMillis) {
        Preconditions.notNull(logTag, "logTag");
        Preconditions.notEmpty(logTag, "logTag");
        Preconditions.precondition(intervalInMillis > 0, "intervalInMillis must be positive");

        this.logTag = logTag;
        // Smaller positive values are raised to the floor. For example, 5000 ms becomes 60000 ms.
        this.intervalInMillis = Math.max(intervalInMillis, MINIMUM_INTERVAL_IN_MILLIS);
        this.initialTime = System.currentTimeMillis();
        this.running = new AtomicBoolean(false);
        // The no-arg Handler binds to the constructing thread's Looper, so this class must be
        // built on a thread that has one, and the runnable runs on that thread.
        this.statusCheckHandler = new Handler();
        this.statusCheckRunnable = new Runnable() {
            private long counter = 0;
            @Override
            public void run() {
                counter++;
                // Measured from construction time, not from start(), so restarts do not reset it.
                Long elapsedTime = System.currentTimeMillis() - initialTime;
                Logger.infoWithTag(logTag, "Status check #" + counter + " elapsed time: " + elapsedTime + " milliseconds");

                // Reposts itself only while running, so stop() also ends the chain if a run is
                // already in progress.
                if (running.get()) {
                    statusCheckHandler.postDelayed(this, intervalInMillis);
                }
            }
        };
    }

    /**
     * Start the status check.
     * The first status message will be posted at the specified interval.
     */
    public void start() {
        // compareAndSet makes repeated start() calls no-ops and prevents two callback chains from
        // being posted at once.
        if (running.compareAndSet(false, true)) {
            statusCheckHandler.postDelayed(statusCheckRunnable, intervalInMillis);
            Logger.infoWithTag(logTag, "Status check started");
        }
    }

    /**
     * Stop the status check.
     * If a status message was already posted, it will not be posted anymore.
     */
    public void stop() {
            if (running.compareAndSet(true, false)) {
                // Removes the pending post. The counter is not reset, so numbering continues after
                // a restart.
                statusCheckHandler.removeCallbacks(statusCheckRunnable);
            Logger.infoWithTag(logTag, "Status check stopped");
        }
    }
}

/*
 * Thread pool that, after each task, looks for a failure the task hit and reports it to the
 * Android log under tag MWAC and as a WeblabExecutorError metric tagged with the client id. A
 * failure arrives either as the Throwable passed to afterExecute or inside the Future that
 * submit() wraps around the task.
 */
package com.amazon.weblab.mobile;

import android.util.Log;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ExceptionLoggingThreadPoolExecutor extends ThreadPoolExecutor
{
    private final String mClientId;

    public ExceptionLoggingThreadPoolExecutor(final int corePoolSize,
                                              final int maximumPoolSize,
                                              final long keepAliveTime,
                                              final TimeUnit unit,
                                              final BlockingQueue<Runnable> workQueue,
                                              final String clientId) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

        this.mClientId = clientId;
    }

    @Override
    protected void afterExecute(final Runnable r, final Throwable t) {
        // errorMessage stays null unless a failure is found, so a failure whose message is null is
        // not reported.
        String errorMessage = null;
        Throwable actualError = t;

        if ((t)!= null)
        {
            errorMessage = t.getMessage();
        }
        else if ((r) instanceof Future<?>)
        {
            // Tasks from submit() capture their own exceptions, so t is null and the failure has
            // to be read from the Future. get() does not block here because isDone was checked
            // first.
            Future<?> future = (Future<?>) r;
            if (future.isDone() && !future.isCancelled())
            {
                try
                {
                    future.get();
                }
                catch (final CancellationException error)
                {
                    actualError = error;
                    errorMessage = error.getMessage();
                }
                catch (final InterruptedException errorIgnored)
                {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
                catch (final ExecutionException error)
                {
                    // Unwraps the task's own exception. Only RuntimeException and Error are
                    // reported, so checked exceptions from a task are not logged.
                    actualError = error.getCause();
                    if ((actualError) instanceof RuntimeException || (actualError) instanceof Error)
                    {
                        errorMessage = actualError.getMessage();
                    }
                }
            }
        }
        if (errorMessage != null)
        {
            String errorMetricName = "WeblabExecutorError";
            Throwable finalActualError = actualError;

            String subErrorMessage = finalActualError.getClass().getSimpleName() + " message: " + errorMessage;
 
            Log.e("MWAC", subErrorMessage);

            MobileWeblabMetricTask.logErrorMetric(errorMetricName, subErrorMessage, mClientId);
        }
    }
}

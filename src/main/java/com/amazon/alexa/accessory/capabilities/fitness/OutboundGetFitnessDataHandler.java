/*
 * Answers an accessory's get-fitness-data command by asking the fitness supplier for data for the
 * connected accessory, handling the result on the Android main thread, and then either scheduling
 * a task that streams the data back over the control stream or responding with an error code. Each
 * scheduled task is kept in a deque until one of its four outcome callbacks disposes it through
 * the task manager and removes it. Disposing the handler cancels pending fetches and disposes
 * every task still in the deque. One metrics instance, created in the constructor, times every
 * request and task this handler sees.
 */
package com.amazon.alexa.accessory.capabilities.fitness;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.TaskManager;
import com.amazon.alexa.accessory.internal.session.SessionSystemCallback;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.ObservableUtils;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.metrics.Stopwatch;
import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.protocol.Common;
import com.amazon.alexa.accessory.protocol.Fitness;
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource;
import com.amazon.alexa.accessory.repositories.fitness.FitnessSupplier;
import com.amazon.alexa.accessory.streams.control.ControlMessageHandler;
import com.amazon.alexa.accessory.streams.control.ControlStream;
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError;
import com.amazon.alexa.accessory.transport.TransportDispatcher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Handler for outbound fitness.
 */
class OutboundGetFitnessDataHandler implements ControlMessageHandler<Fitness.GetFitnessData>, Disposable {
    private final SessionSystemCallback.Supplier accessoryProvider;
    private final TaskManager taskManager;
    private final TransportDispatcher transportDispatcher;

    private final FitnessSupplier fitnessSupplier;
    private final OutboundGetFitnessDataMetrics metrics;

    private final CompositeDisposable disposeBag;
    /**
     * Tasks that are scheduled and have no outcome yet: appended at the tail after scheduling,
     * removed by their own callback, and drained from the tail by dispose().
     */
    private final Deque<SendFitnessDataTask> oustandingTasks;

    OutboundGetFitnessDataHandler(
            SessionSystemCallback.Supplier accessoryProvider,
            TaskManager taskManager,
            FitnessSupplier fitnessSupplier,
            TransportDispatcher transportDispatcher,
            Stopwatch.CurrentTimeSupplier timeSupplier) {
        Preconditions.notNull(accessoryProvider, "accessoryProvider");
        Preconditions.notNull(taskManager, "taskManager");
        Preconditions.notNull(fitnessSupplier, "fitnessSupplier");
        Preconditions.notNull(transportDispatcher, "transportDispatcher");
        Preconditions.notNull(timeSupplier, "timeSupplier");

        this.accessoryProvider = accessoryProvider;
        this.taskManager = taskManager;
        this.fitnessSupplier = fitnessSupplier;
        this.transportDispatcher = transportDispatcher;

        // Built here from the time supplier, so its two stopwatches are reused across all requests
        // handled by this instance.
        this.metrics = new OutboundGetFitnessDataMetrics(timeSupplier);
        this.disposeBag = new CompositeDisposable();
        this.oustandingTasks = new LinkedList<>();
    }

    @Override
    public void onMessageReceived(
            ControlStream controlStream,
            Accessories.Command command,
            Fitness.GetFitnessData message) {
        // The accessory is read when the command arrives and is passed to the supplier together
        // with the continuation token's bytes.
        Accessory currentAccessory = accessoryProvider.getConnectedAccessory();

        // The end-to-end timer starts before the fetch, so the time it records covers fetching the
        // data as well as sending it or answering with an error.
        metrics.onRequestReceivedFromAccessory();
        Disposable pendingDataSourceFetch =
                fitnessSupplier
                        .getFitnessData(currentAccessory, message.getContinuationToken().toByteArray())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                dataSource -> sendFitnessData(controlStream, command, dataSource),
                                error -> sendErrorResponse(controlStream, command, error));

        // Kept so dispose() can cancel a fetch still in flight; finished subscriptions stay in the
        // bag until the bag itself is disposed.
        disposeBag.add(pendingDataSourceFetch);
    }

    private void sendFitnessData(
            ControlStream controlStream,
            Accessories.Command getFitnessData,
            final FitnessDataSource toSend) {
        Logger.d("Sending fitness-data response from the application layer to the accessory");
        // Starts the task timer and records SUCCESS in the error-code metrics before the task is
        // scheduled.
        metrics.onTaskCreated();

        final SendFitnessDataTask task =
                new SendFitnessDataTask(
                        toSend,
                        transportDispatcher,
                        controlStream,
                        new SendFitnessDataTask.Callback() {
                            @Override
                            public void onCompleted(SendFitnessDataTask task) {
                                Logger.d("Successfully completed sending fitness-data to the accessory.");
                                // The completion callback gets no written-byte count, so the
                                // expected byte count of the data source is used for throughput.
                                metrics.onTaskCompleted(toSend.getExpectedByteCount());
                                disposeTask(task);
                            }

                            @Override
                            public void onStopped(SendFitnessDataTask task, int writtenBytes) {
                                Logger.e(
                                        "Stopped sending fitness-data to the accessory upon accessory request"
                                                + " - required: %d bytes, transmitted: %d bytes",
                                        toSend.getExpectedByteCount(), writtenBytes);
                                metrics.onTaskStopped(writtenBytes);
                                disposeTask(task);
                            }

                            @Override
                            public void onCanceled(SendFitnessDataTask task, int writtenBytes) {
                                Logger.e(
                                        "Task to send fitness-data to the accessory was canceled"
                                                + " - required: %d bytes, transmitted: %d bytes",
                                        toSend.getExpectedByteCount(), writtenBytes);
                                metrics.onTaskCanceled(writtenBytes);
                                disposeTask(task);
                            }

                            @Override
                            public void onFailed(SendFitnessDataTask task, int writtenBytes, Throwable cause) {
                                Logger.e(
                                        "Task to send fitness-data to the accessory failed"
                                                + " - required: %d bytes, transmitted: %d bytes",
                                        cause,
                                        toSend.getExpectedByteCount(),
                                        writtenBytes);
                                metrics.onTaskFailed(writtenBytes, cause);
                                disposeTask(task);
                            }

                            // Shared cleanup for all four outcomes: frees the task in the task
                            // manager and drops it from the deque so dispose() will not dispose it
                            // a second time.
                            private void disposeTask(SendFitnessDataTask task) {
                                OutboundGetFitnessDataHandler.this.taskManager.dispose(task);
                                oustandingTasks.remove(task);
                            }
                        });
        taskManager.schedule(task, 5);
        // Tracked so that dispose() can still dispose the task if the handler is torn down before
        // any outcome callback arrives.
        oustandingTasks.addLast(task);
    }

    private void sendErrorResponse(
            ControlStream controlStream,
            Accessories.Command command,
            Throwable throwable) {
        Logger.e(
                "Error fetching fitness-data from the phone, responding with error to the accessory",
                throwable);
        // A ControlStreamResponseError carries its own code, an UnsupportedOperationException maps
        // to UNSUPPORTED, and any other throwable maps to INTERNAL; for example, an
        // IllegalStateException from the supplier is answered with INTERNAL.
        Common.ErrorCode errorCode;
        if (throwable instanceof ControlStreamResponseError) {
            errorCode = ((ControlStreamResponseError) throwable).getErrorCode();
        } else if (throwable instanceof UnsupportedOperationException) {
            errorCode = Common.ErrorCode.UNSUPPORTED;
        } else {
            errorCode = Common.ErrorCode.INTERNAL;
        }
        // Recording the error also closes the end-to-end timer with the ERROR outcome, and this
        // happens before the response is sent.
        metrics.onErrorResponse(errorCode);
        controlStream.respond(command, errorCode);
    }

    @Override
    public void dispose() {
        // Pending fetches are cancelled first so that they cannot deliver results afterwards;
        // tracked tasks are then disposed.
        ObservableUtils.dispose(disposeBag);
        SendFitnessDataTask task = null;
        // Drains newest first, and each task leaves the deque before the task manager disposes it.
        while ((task = oustandingTasks.pollLast()) != null) {
            taskManager.dispose(task);
        }
    }

    @Override
    public boolean isDisposed() {
        // Reflects only the fetch bag, which dispose() always disposes, so this returns true after
        // dispose() whatever happened to the tasks.
        return disposeBag.isDisposed();
    }
}

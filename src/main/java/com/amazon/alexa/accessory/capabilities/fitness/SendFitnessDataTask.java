package com.amazon.alexa.accessory.capabilities.fitness;

import com.amazon.alexa.accessory.TaskManager;
import com.amazon.alexa.accessory.internal.util.IOUtils;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.UnexpectedSizeException;
import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.protocol.Fitness;
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource;
import com.amazon.alexa.accessory.streams.control.ControlMessageHandler;
import com.amazon.alexa.accessory.streams.control.ControlStream;
import com.amazon.alexa.accessory.streams.control.ProtobufControlMessage;
import com.amazon.alexa.accessory.streams.fitness.OutboundFitnessStream;
import com.amazon.alexa.accessory.transport.TransportDispatcher;
import com.google.protobuf.ByteString;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Handles the transfer of fitness data from a {@link FitnessDataSource} to the stream by managing
 * the transfer lifecycle in accordance with a task state machine.
 */
final class SendFitnessDataTask implements TaskManager.Task {
    /** Told how the task ended: every data byte sent, stopped by the accessory, canceled, or failed. */
    interface Callback {
        void onCompleted(SendFitnessDataTask task);

        void onStopped(SendFitnessDataTask task, int writtenBytes);

        void onCanceled(SendFitnessDataTask task, int writtenBytes);

        void onFailed(SendFitnessDataTask task, int writtenBytes, Throwable cause);
    }

    private final ControlStream controlStream;
    private final FitnessDataSource dataSource;
    private final OutboundFitnessStream fitnessStream;

    private final CompositeDisposable disposeBag;
    private final Scheduler.Worker worker;
    private final Callback callback;

    private final Object stateLock;

    // guarded by stateLock
    private SendFitnessDataTaskState currentState;

    private ControlMessageHandler<Fitness.StopFitnessData> stopFitnessMessageHandler;

    //region Task Overrides
    /**
     * Constructor
     *
     * @param fitnessDataSource    Data source to send to the accessory.
     * @param fitnessStreamDispatcher Dispatcher that forwards fitness data to the {@link OutboundFitnessStream}.
     * @param controlStream        Control stream through which fitness data is notified.
     * @param callback             Callback object responsible to handle task result.
     */
    public SendFitnessDataTask(
            FitnessDataSource fitnessDataSource,
            TransportDispatcher fitnessStreamDispatcher,
            ControlStream controlStream,
            Callback callback
    ) {
        Preconditions.notNull(fitnessDataSource, "dataSource");
        Preconditions.notNull(fitnessStreamDispatcher, "fitnessStreamDispatcher");
        Preconditions.notNull(controlStream, "controlStream");
        Preconditions.notNull(callback, "callback");

        this.dataSource = fitnessDataSource;
        this.controlStream = controlStream;
        this.callback = callback;

        this.disposeBag = new CompositeDisposable();
        this.fitnessStream = new OutboundFitnessStream(fitnessStreamDispatcher);
        this.worker = Schedulers.io().createWorker();

        this.stateLock = new Object();
        this.currentState = SendFitnessDataTaskState.INITIALIZED;
        this.stopFitnessMessageHandler = null;
    }

    /**
     * Perform task action depending on the state changing to the task.
     *
     * @param oldState Previous task state.
     * @param newState Current task state.
     */
    @Override
    public void onStateChanged(int oldState, int newState) {
        // 2: paused, 3: processing, 4: disposed
        if (oldState != newState && oldState != 4) {
            // Values: 2 means paused, 3 processing, 4 disposed. A repeated state or any change
            // after 4 is ignored.
            if (newState == 3) {
                startOrResumeTask();
            } else if (newState == 2) {
                pauseTask();
            } else if (newState == 4){
                dispose();
            }
        }
    }

    /**
     * Thread safe getter of currentState field
     */
    private SendFitnessDataTaskState safelyGetCurrentState() {
        synchronized (stateLock) {
            return currentState;
        }
    }

    /**
     * Default dispose method. Relays information to the {@link #dispose(Throwable)} method
     */
    private void dispose() {
        dispose(null);
    }
    //endregion

    //region dispose
    /**
     * Disposes of the task and reports the outcome to the callback, depending on the state the
     * task was in before being disposed.
     *
     * @param error Throwable containing information on encountered failures, or null if none.
     */
    private void dispose(Throwable error) {
        final SendFitnessDataTaskState previousState;
        synchronized (stateLock) {
            previousState = currentState;
            // Dispose runs once per task; later calls from the stop handler, the completion path
            // or the state callback return here without repeating cleanup or callbacks.
            if (previousState == SendFitnessDataTaskState.DISPOSED) {
                return;
            }

            currentState = SendFitnessDataTaskState.DISPOSED;
        }

        IOUtils.closeQuietly(dataSource);
        // Read the written count before closing the stream so the callback gets the total for this
        // transfer.
        int bytesWritten = fitnessStream.getBytesWritten();
        IOUtils.closeQuietly(fitnessStream);

        // Disposing the worker and the bag cuts off a pending write result, so no state change
        // arrives after disposal.
        worker.dispose();
        disposeBag.dispose();
        releaseMessageHandlers();

        // The callback depends on the state before disposal: INITIALIZED, PAUSED or
        // TRANSFERRING_DATA count as cancel (or failure when an error is given), STOPPED counts as
        // an accessory stop, and TRANSFER_COMPLETE counts as success.
        switch (previousState) {
            case INITIALIZED:
            case PAUSED:
            case TRANSFERRING_DATA:
                if (error != null) {
                    callback.onFailed(this, bytesWritten, error);
                }
                else {
                    callback.onCanceled(this, bytesWritten);
                }
                break;

            case STOPPED:
                callback.onStopped(this, bytesWritten);
                break;

            case TRANSFER_COMPLETE:
                callback.onCompleted(this);
                break;
        }
    }
    //endregion

    //region message handlers
    /**
     * Removes the message handler from the control stream
     */
    private void releaseMessageHandlers() {
        if (stopFitnessMessageHandler != null) {
            controlStream.removeMessageHandler(stopFitnessMessageHandler);
            stopFitnessMessageHandler = null;
        }
    }

    /**
     * Handles STOP_FITNESS_DATA message received from the control stream to change the state of the
     * task to prevent it from continuing transfer
     */
    private void handleStopFitnessDataMessage() {
        synchronized (stateLock) {
            // A stop is only honoured while the transfer can still change; after completion or
            // disposal it is ignored.
            if (!STOPPABLE_STATES.contains(currentState)) {
                return;
            }

            // STOPPED is set under the lock before dispose so that dispose reports onStopped and
            // not onCanceled.
            currentState = SendFitnessDataTaskState.STOPPED;
        }

        dispose();
    }
    //endregion

    //region pauseTask
    /**
     * If the task is in the state of transferring data, puts it on a pause state, and releases
     * the message handlers
     */
    private void pauseTask() {
        synchronized (stateLock) {
            if (SendFitnessDataTaskState.TRANSFERRING_DATA != currentState) {
                return;
            }

            // The write loop checks the state on each chunk, so setting PAUSED stops it after the
            // chunk in progress; the bytes sent so far stay in the stream for the resume.
            currentState = SendFitnessDataTaskState.PAUSED;
        }

        // While paused, no handler is registered, so STOP_FITNESS_DATA is not received until the
        // task resumes.
        releaseMessageHandlers();
    }
    //endregion

    //region startOrResumeTask
    /**
     * Sets up the transfer by handling current state. Prevents startup sequence from execution
     * during current state if it is not in one of the following:
     * INITIALIZED,
     * PAUSED
     */
    private void startOrResumeTask() {
        final SendFitnessDataTaskState currentState;
        synchronized (stateLock) {
            currentState = this.currentState;
            // Only INITIALIZED or PAUSED can start a transfer; the check and the switch to
            // TRANSFERRING_DATA share one lock, so a repeated processing signal cannot start a
            // second writer.
            if (currentState != SendFitnessDataTaskState.INITIALIZED && currentState != SendFitnessDataTaskState.PAUSED) {
                return;
            }

            this.currentState = SendFitnessDataTaskState.TRANSFERRING_DATA;
        }

        // The handler is registered again on each start or resume because pausing removes it.
        stopFitnessMessageHandler = (s, command, controlMessage) -> handleStopFitnessDataMessage();
        controlStream.addMessageHandler(Accessories.Command.STOP_FITNESS_DATA, stopFitnessMessageHandler);

        // if the transfer is starting for the first time, the fitness data description needs to be
        // sent on the control stream to begin transfer
        if (currentState == SendFitnessDataTaskState.INITIALIZED) {
            // The fitness data description is sent only on the first start; a resume continues the
            // byte stream without announcing it again.
            controlStream.dispatch(new ProtobufControlMessage(Accessories.ControlEnvelope.newBuilder()
                    .setCommand(Accessories.Command.GET_FITNESS_DATA)
                    .setResponse(Accessories.Response.newBuilder().setFitnessData(convertSourceDataToControlMessageData()))
                    .build()));
        }

        // The write runs on the io worker and the result is handled on the main thread.
        final Disposable sendDisposable = writeToFitnessStreamAsync()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                success -> {
                    // False means the loop ended early because the state changed, for example a
                    // pause, so the task is not completed.
                    if (!success) {
                        return;
                    }

                    synchronized (stateLock) {
                        // Completion applies only if no pause, stop or dispose took effect while
                        // the result was on its way to the main thread.
                        if (SendFitnessDataTaskState.TRANSFERRING_DATA == this.currentState) {
                            this.currentState = SendFitnessDataTaskState.TRANSFER_COMPLETE;
                            dispose();
                        }
                    }
                },
                error -> dispose(error)
            );

        disposeBag.add(sendDisposable);
    }

    /**
     * Creates a single that runs the fitness data transfer on the worker and emits its result
     * once the transfer has ended.
     */
    private Single<Boolean> writeToFitnessStreamAsync() {
        return Single.create(emitter -> worker.schedule(() -> {
            try {
                final boolean result = writeToFitnessStream();
                // The subscriber may already be gone after dispose, so the result is dropped and
                // not delivered.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
            } catch (Exception error) {
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                }
            }
        }));
    }

    /**
     * Method that writes from the provided {@link FitnessDataSource} to the
     * {@link OutboundFitnessStream} if the state of the task has not been changed.
     *
     * @return true if the number of bytes written is equal to the expected number of bytes.
     */
    private boolean writeToFitnessStream() throws IOException {
        // The count starts from the bytes already written, so a resumed transfer continues where
        // the paused one stopped and does not resend from zero.
        int totalBytesRead = fitnessStream.getBytesWritten();

        while (
            SendFitnessDataTaskState.TRANSFERRING_DATA == safelyGetCurrentState() &&
            totalBytesRead < dataSource.getExpectedByteCount()
        ) {
            // Read at most one chunk of 8192 bytes.
            final int bytesToReadSize = Math.min(
                dataSource.getExpectedByteCount() - totalBytesRead,
                8192
            );

            final byte[] bytesToRead = new byte[bytesToReadSize];

            final int bytesRead = dataSource.read(bytesToRead, 0, bytesToRead.length);
            // A negative read means the source ended before the expected byte count was reached.
            if (bytesRead < 0) {
                throw new UnexpectedSizeException("ApplicationFitness", dataSource.getExpectedByteCount(), totalBytesRead);
            }

            totalBytesRead += bytesRead;

            // check whether all the expected bytes have been written.
            final boolean finished = dataSource.getExpectedByteCount() == totalBytesRead;

            // commit bytes if full chunk has been written.
            final boolean runOutOfBuffer = totalBytesRead - fitnessStream.getBytesCommitted() >= 8192;

            fitnessStream.dispatchData(bytesToRead, 0, bytesRead, finished || runOutOfBuffer);
        }

        // True only when every expected byte was sent; an exit caused by a state change returns
        // false.
        return dataSource.getExpectedByteCount() == totalBytesRead;
    }
    //endregion

    //region convertSourceDataToControlMessageData
    /**
     * Converts source data to the format used by the control message.
     *
     * @return converted data
     */
    private Fitness.FitnessData convertSourceDataToControlMessageData() {
        final Fitness.FitnessData.Builder builder = Fitness.FitnessData.newBuilder()
            .setFormat(dataSource.getFormat())
            .setSize(dataSource.getExpectedByteCount());

        // The continuation token and checksum are optional and are left unset when the source has
        // none.
        if (dataSource.getContinuationToken() != null) {
            builder.setContinuationToken(ByteString.copyFrom(dataSource.getContinuationToken()));
        }

        if (dataSource.getSha256Checksum() != null) {
            builder.setSha256Checksum(ByteString.copyFrom(dataSource.getSha256Checksum()));
        }

        return builder.build();
    }
    //endregion

    //region SendFitnessDataTaskState
    /**
     * Possible states of the {@link SendFitnessDataTask} state machine.
     */
    private enum SendFitnessDataTaskState {
        /**
         * Initial state of the class.
         */
        INITIALIZED,

        /**
         * State transition when the task is paused while transferring data.
         */
        PAUSED,

        /**
         * State transition when application fitness data transfer is started.
         */
        TRANSFERRING_DATA,

        /**
         * State transition when the application fitness data transfer is complete - end state in
         * ideal execution.
         */
        TRANSFER_COMPLETE,

        /**
         * State transition when the accessory requests to stop the transfer.
         */
        STOPPED,

        /**
         * Terminated state.
         */
        DISPOSED
    }
    //endregion

    /**
     * Holds state transitions by which the task can be stopped.
     */
    private static final Set<SendFitnessDataTaskState> STOPPABLE_STATES =
        Collections.unmodifiableSet(
            EnumSet.of(
                SendFitnessDataTaskState.INITIALIZED,
                SendFitnessDataTaskState.PAUSED,
                SendFitnessDataTaskState.TRANSFERRING_DATA
            )
        );
}

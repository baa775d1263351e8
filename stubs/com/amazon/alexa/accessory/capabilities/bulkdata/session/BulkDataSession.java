// Stand-in for the accessory SDK's BulkDataSession: one transfer of bulk data from a device, read through its source
// until it completes or is aborted.
package com.amazon.alexa.accessory.capabilities.bulkdata.session;

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException;
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier;
import com.amazon.alexa.accessory.io.Source;

/**
 * Keeps one transfer's identifiers, source and two callbacks. complete and abort each act only
 * while the session is neither complete nor aborted, so whichever comes first fires its callback
 * once and any later call does nothing.
 */
public class BulkDataSession {
    public interface BlockReceivedCallback {
        void onBlockReceived(int blockIndex, int blockSize);

        void onBlockReceivedError(BulkDataException e);
    }

    public interface SessionStartCallback {
        void onSessionStart(BulkDataSession session, int numberOfBlocks);

        void onSessionStartError(BulkDataException e);
    }

    public interface SessionCompleteCallback {
        void onSessionComplete();

        void onSessionCompleteError(BulkDataException e);
    }

    public interface SessionAbortCallback {
        void onSessionAborted(BulkDataException reason);

        void onSessionAbortedError(BulkDataException reason);
    }

    private final int sessionIdentifier;
    private final DataIdentifier dataIdentifier;
    private final Source source;
    private final SessionCompleteCallback completeCallback;
    private final SessionAbortCallback abortCallback;
    private volatile boolean complete;
    private volatile boolean aborted;

    public BulkDataSession(int sessionIdentifier, DataIdentifier dataIdentifier, Source source,
            SessionCompleteCallback completeCallback, SessionAbortCallback abortCallback) {
        this.sessionIdentifier = sessionIdentifier;
        this.dataIdentifier = dataIdentifier;
        this.source = source;
        this.completeCallback = completeCallback;
        this.abortCallback = abortCallback;
    }

    public int getSessionIdentifier() {
        return sessionIdentifier;
    }

    public DataIdentifier getDataIdentifier() {
        return dataIdentifier;
    }

    public Source getSource() {
        return source;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void complete() {
        if (complete || aborted) {
            return;
        }
        complete = true;
        completeCallback.onSessionComplete();
    }

    public void abort() {
        if (complete || aborted) {
            return;
        }
        aborted = true;
        abortCallback.onSessionAborted(new BulkDataException("Session aborted by the application", null));
    }
}

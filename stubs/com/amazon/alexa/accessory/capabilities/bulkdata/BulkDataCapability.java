// Stand-in for the accessory SDK's bulk data capability of a session: what the app asks of a connected device over
// bulk data is answered from what a test or the start example gives as the device's data, and what the app sends is
// kept for it to read; the device's own announcements and manifest requests go to the app's BulkDataOrchestrator.
// Told that the app has data of a category, the device asks the orchestrator for the app's manifest of that category
// (on a thread of its own, as its request would arrive over the link) and receives the manifest that the app sends.
package com.amazon.alexa.accessory.capabilities.bulkdata;

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException;
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier;
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData;
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions;
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession;
import com.amazon.alexa.accessory.io.ByteArraySource;
import com.amazon.alexa.accessory.protocol.Common;
import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BulkDataCapability implements BulkDataOrchestrator.BulkDataCapabilityApi {
    /** One bulk data message from the app to the device. */
    public static final class SentData {
        public final int category;
        public final Map<DataIdentifier, CategorySpecificData> manifestEntries;
        public final DataIdentifier dataIdentifier;

        SentData(int category, Map<DataIdentifier, CategorySpecificData> manifestEntries, DataIdentifier dataIdentifier) {
            this.category = category;
            this.manifestEntries = manifestEntries;
            this.dataIdentifier = dataIdentifier;
        }
    }

    private static final int BLOCK_SIZE = 512;
    private static final AtomicInteger NEXT_SESSION_IDENTIFIER = new AtomicInteger(1);
    private static final Executor DEVICE_REQUESTS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "device-bulk-data-requests");
        thread.setDaemon(true);
        return thread;
    });

    private final String accessoryId;
    private final BulkDataOrchestrator orchestrator;
    private final Map<Integer, Map<DataIdentifier, CategorySpecificData>> manifests = new LinkedHashMap<>();
    private final Map<DataIdentifier, byte[]> data = new LinkedHashMap<>();
    private final List<SentData> sent = Collections.synchronizedList(new ArrayList<>());

    public BulkDataCapability(String accessoryId) {
        this(accessoryId, null);
    }

    /** The capability of a device whose own requests go to the orchestrator (none without one). */
    public BulkDataCapability(String accessoryId, BulkDataOrchestrator orchestrator) {
        this.accessoryId = accessoryId;
        this.orchestrator = orchestrator;
    }

    @Override
    public String identifyAccessory() {
        return accessoryId;
    }

    @Override
    public void getIncomingManifest(int category, ManifestOptions manifestOptions,
            BulkDataOrchestrator.BulkDataManifestCallback callback) {
        Map<DataIdentifier, CategorySpecificData> entries;
        synchronized (this) {
            entries = new LinkedHashMap<>(manifests.getOrDefault(category, Collections.emptyMap()));
        }
        int index = 0;
        for (Map.Entry<DataIdentifier, CategorySpecificData> entry : entries.entrySet()) {
            callback.onManifestEntryReceived(entry.getKey(), category, index++, entries.size(), entry.getValue());
        }
        callback.onComplete();
    }

    @Override
    public void sendOutgoingManifest(int category, ImmutableMap<DataIdentifier, CategorySpecificData> manifestEntries,
            BulkDataOrchestrator.SendManifestCallback callback) {
        sent.add(new SentData(category, manifestEntries, null));
        callback.onComplete();
    }

    @Override
    public void notifyOutgoingDataAvailable(int category, DataIdentifier dataIdentifier,
            BulkDataOrchestrator.NotifyDataAvailableCallback callback) {
        sent.add(new SentData(category, null, dataIdentifier));
        callback.onNotifySuccess();
        if (orchestrator != null) {
            // On a success answer the manifest follows (sendOutgoingManifest); on an error there is none to wait for.
            DEVICE_REQUESTS.execute(() -> orchestrator.onReceiveOutgoingManifestRequest(category,
                    new ManifestOptions(new byte[0]), this, new BulkDataOrchestrator.OnRequestManifestCallback() {
                        @Override
                        public void sendSuccessResponse() {
                        }

                        @Override
                        public void sendErrorResponse(Common.ErrorCode errorCode) {
                        }
                    }));
        }
    }

    @Override
    public void startIncomingBulkDataSession(DataIdentifier dataIdentifier, int category, int blockStartIndex,
            BulkDataSession.BlockReceivedCallback blockReceivedCallback,
            BulkDataSession.SessionStartCallback sessionStartCallback,
            BulkDataSession.SessionCompleteCallback sessionCompleteCallback,
            BulkDataSession.SessionAbortCallback sessionAbortCallback) {
        byte[] bytes;
        synchronized (this) {
            bytes = data.get(dataIdentifier);
        }
        if (bytes == null) {
            sessionStartCallback.onSessionStartError(
                    new BulkDataException("The device has no data " + dataIdentifier, Common.ErrorCode.NOT_FOUND));
            return;
        }
        int offset = Math.min(bytes.length, blockStartIndex * BLOCK_SIZE);
        int blocks = (bytes.length - offset + BLOCK_SIZE - 1) / BLOCK_SIZE;
        BulkDataSession session = new BulkDataSession(NEXT_SESSION_IDENTIFIER.getAndIncrement(), dataIdentifier,
                new ByteArraySource(bytes, offset, bytes.length - offset), sessionCompleteCallback, sessionAbortCallback);
        sessionStartCallback.onSessionStart(session, blocks);
        for (int block = 0; block < blocks; block++) {
            int start = offset + block * BLOCK_SIZE;
            blockReceivedCallback.onBlockReceived(blockStartIndex + block, Math.min(BLOCK_SIZE, bytes.length - start));
        }
    }

    /** Puts an entry of the category in the device's manifest, with the data it names. */
    public synchronized void provideData(int category, DataIdentifier dataIdentifier, CategorySpecificData categoryData,
            byte[] bytes) {
        manifests.computeIfAbsent(category, key -> new LinkedHashMap<>()).put(dataIdentifier, categoryData);
        data.put(dataIdentifier, bytes.clone());
    }

    /** What the app sent to the device so far, oldest first. */
    public List<SentData> getSentData() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}

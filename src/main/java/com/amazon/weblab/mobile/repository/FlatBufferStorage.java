/*
 * Stores the same StorageEntity in the backup file as a FlatBuffers binary instead of JSON. It
 * reuses FileStorage's directory checks, file location and hasBackup. writeBackup builds one
 * Assignment table per treatment, then the root Assignments table, and writes the finished buffer
 * to a temporary file that is renamed over the backup. It logs build time and write time as
 * separate metrics. readBackup loads the whole file into a heap buffer and wraps each stored
 * Assignment in a FlatBufferTreatmentAssignment keyed by its name; a missing file or an
 * out-of-range read surfaces as IOException.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.FlatBufferTreatmentAssignment;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignments;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class FlatBufferStorage extends FileStorage {

    public FlatBufferStorage(String directory, String weblabClientIdentifier) {
        super(directory, weblabClientIdentifier);
    }

    /**
     * Writes the contents of storageEntity into flatbuffers
     * @param storageEntity - Object that will be put to the storage
     */
    @Override
    public void writeBackup(final StorageEntity storageEntity) throws IOException, RuntimeException {
        if (storageEntity == null) {
            throw new IllegalArgumentException("data can't be null");
        }

        ByteBuffer buf;
        int name;
        int version;
        int treatment;
        File tempFile;
        long startTime;
        long createBufferTime;

        // Starts with zero capacity; the builder grows its buffer as data is added.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);

        startTime = System.currentTimeMillis();

        // Sized to the map so the loop fills every slot exactly once.
        int[] treatmentAssignments = new int[storageEntity.getTreatments().size()];
        int i = 0;
        for(Map.Entry<String, TreatmentAssignment> entry : storageEntity.getTreatments().entrySet()) {
            TreatmentAssignment assignment = entry.getValue();
            // Strings must be created before startAssignment, since no other object may be built
            // while a table is open.
            name = builder.createString(assignment.getWeblabName());
            version = builder.createString(assignment.getVersion());
            treatment = builder.createString(assignment.getTreatment());
            Assignment.startAssignment(builder);

            Assignment.addName(builder, name);
            Assignment.addVersion(builder, version);
            Assignment.addTreatment(builder, treatment);
            // The keep-in-cache value is stored unchanged, with no unit conversion.
            Assignment.addCacheInsertionSecs(builder, assignment.getKeepInCacheDateInMillis());
            Assignment.addCanTrigger(builder, assignment.canTrigger());
            // Written as true for every assignment, whatever the source assignment holds.
            Assignment.addSampleTrigger(builder, true);
            Assignment.addIsLocked(builder, assignment.isLocked());
            int assignment_int = Assignment.endAssignment(builder);
            treatmentAssignments[i++] = assignment_int;
        }

        // Requires getSessionInfo to be non-null; its ids and the app version are created after
        // all assignment tables and before the root table.
        int app_version = builder.createString(storageEntity.getApplicationVersion());
        int session_id = builder.createString(storageEntity.getSessionInfo().getSessionId());
        int market_id = builder.createString(storageEntity.getSessionInfo().getMarketplaceId());
        int assignments_vector = Assignments.createTreatmentAssignmentsVector(builder, treatmentAssignments);
        int assignmentscache = Assignments.createAssignments(builder, app_version, session_id, market_id, assignments_vector);

        // Writes the root offset that getRootAsAssignments later follows to find the table.
        builder.finish(assignmentscache);

        createBufferTime = System.currentTimeMillis();
        // The returned buffer's position marks the start of the finished data, so the channel
        // writes only the used bytes.
        buf = builder.dataBuffer();
        // Temporary name is the backup name plus the current milliseconds plus ".tmp", in the same
        // directory as the backup.
        tempFile = new File(mDirectory, mFile.getName() + System.currentTimeMillis() + ".tmp");

        try (FileOutputStream fos = new FileOutputStream(tempFile);
             FileChannel inChannel = fos.getChannel()) {
            inChannel.write(buf);
            // Rename runs inside the try, before the stream and channel are closed on leaving it;
            // if it fails, IOException is thrown and the old backup stays.
            if (!tempFile.renameTo(mFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            // Logged in finally, so both timings are recorded even when the write or rename
            // throws; build time covers startTime up to createBufferTime.
            MobileWeblabMetricTask.logTimerMetric("FlatBuffersWriteLatency", (System.currentTimeMillis() - createBufferTime), mWeblabClientIdentifier);
            MobileWeblabMetricTask.logTimerMetric("FlatBuffersCreateLatency", (createBufferTime - startTime), mWeblabClientIdentifier);
        }
    }

    /**
     * reads the stored content into memory
     * @return the contents of the file as a StorageEntity
     */
    @Override
    public StorageEntity readBackup() throws IOException, RuntimeException {
        // Checked before the timer starts, so a missing file logs no load latency.
        if (!hasBackup()) {
            throw new IOException();
        }
        long startTime = System.currentTimeMillis();
        try {
            return loadStorageEntityFromFlatBuffers();
        } catch (IndexOutOfBoundsException e) {
            MobileWeblabMetricTask.logErrorMetric("FlatBuffersLoadError", mWeblabClientIdentifier, e.getMessage());
            throw new IOException("Error while reading data in flatbuffer format");
        } finally {
            MobileWeblabMetricTask.logTimerMetric("FlatBuffersLoadLatency",
                    (System.currentTimeMillis() - startTime), mWeblabClientIdentifier);
        }
    }

    private StorageEntity  loadStorageEntityFromFlatBuffers() throws IOException {
        // Opened read-only; the channel closes through try-with-resources and the file itself in
        // the finally below.
        RandomAccessFile aFile = new RandomAccessFile(mFile, "r");
        try (FileChannel inChannel = aFile.getChannel()) {
            // The buffer is sized to the whole file and filled by one read; flip then sets the
            // position to 0 and the limit to the bytes read.
            ByteBuffer buffer = ByteBuffer.allocate((int) inChannel.size());
            inChannel.read(buffer);
            ((Buffer) buffer).flip();

            Assignments assignments = Assignments.getRootAsAssignments(buffer);
            Map<String, TreatmentAssignment> treatmentAssignmentMap = new HashMap<>();

            // Entries with the same name overwrite each other, so the last stored one wins.
            for (int i = 0; i < assignments.treatmentAssignmentsLength(); i++) {
                Assignment asignment = assignments.treatmentAssignments(i);
                treatmentAssignmentMap.put(asignment.name(), new FlatBufferTreatmentAssignment(asignment));
            }

            // Session info is rebuilt from only the two ids stored in the root table.
            SessionInfo sessionInfo = new SessionInfo(assignments.sessionId(), assignments.marketplaceId());

            return new StorageEntity(assignments.appVersion(), sessionInfo, treatmentAssignmentMap);
        } finally {
           aFile.close();
        }
    }
}

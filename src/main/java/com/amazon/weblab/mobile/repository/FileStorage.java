/*
 * Keeps one backup file per weblab client, named by the client identifier, inside a directory
 * whose existence and read and write access the constructor checks. Backups are stored as JSON
 * produced by FileStorageJSONParser. writeBackup serialises the application version, session info
 * and treatment assignments, and writeBackupFile writes the text to a temporary file in the same
 * directory before renaming it over the backup. readBackup reads the whole file as UTF-8, parses
 * it back into a StorageEntity and logs the parse time as a timer metric. A missing or empty file
 * ends in an IOException.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;

class FileStorage implements IStorage {
    /**
     * Path is directory/clientIdentifier; protected so a subclass writes and reads the same
     * location.
     */
    protected File mFile;
    protected File mDirectory;
    /**
     * Used both as the backup file's name and as the client tag on every metric.
     */
    protected final String mWeblabClientIdentifier;

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Constructor of the file storage, verifies that the storage directory exists and is properly configured
     *
     * @param weblabsDirectory path to the application storage folder
     * @param weblabClientIdentifier unique identifier of the weblab client to be used
     */
    FileStorage(final String weblabsDirectory, final String weblabClientIdentifier) {
        if (weblabsDirectory == null || weblabsDirectory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        mDirectory = new File(weblabsDirectory);

        // Checks run once at construction; nothing later re-verifies the directory.
        if (!mDirectory.exists()) {
            throw new IllegalArgumentException("Directory " + weblabsDirectory + " doesn't exist");
        } else if (!mDirectory.isDirectory()) {
            throw new IllegalArgumentException(weblabsDirectory + " is not a directory");
        } else if (!mDirectory.canRead() || !mDirectory.canWrite()) {
            throw new IllegalArgumentException("Application needs a read and write access to " + weblabsDirectory);
        }

        mWeblabClientIdentifier = weblabClientIdentifier;
        // Two storages built with the same directory and identifier share this file.
        mFile = new File(weblabsDirectory, weblabClientIdentifier);
    }

    /**
     * Reads the file in 8192-byte chunks, decoding each as UTF-8, and closes the stream in finally
     * even when a read throws.
     */
    private String readBackupFile() throws IOException {
        BufferedInputStream dataInputStream = null;
        StringBuilder backupAsString = new StringBuilder();

        try {
            dataInputStream = new BufferedInputStream(new FileInputStream(mFile));

            final int bufferSize = 8192;
            int bytesRead;
            byte[] buffer = new byte[bufferSize];

            // read returns -1 at end of file; a shorter final chunk is decoded only up to
            // bytesRead.
            while ((bytesRead = dataInputStream.read(buffer, 0 , bufferSize)) != -1) {
                backupAsString.append(new String(buffer, 0, bytesRead, UTF8_CHARSET));
            }

            return backupAsString.toString();
        } finally {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
    }

    /**
     * Writes go to a temporary file and are flushed before the rename, so mFile is only replaced
     * by a fully written copy. The stream is closed afterwards in finally.
     */
    private void writeBackupFile(String dataAsString) throws IOException {
        OutputStream dataOutputStream = null;
        File tempFile;

        try {
            // Store data on a temporary file and switch once the data has been written
            tempFile = new File(mDirectory, mFile.getName() + Calendar.getInstance().getTime().hashCode() + ".tmp");

            dataOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            dataOutputStream.write(dataAsString.getBytes(UTF8_CHARSET));
            dataOutputStream.flush();

            // A failed rename becomes an IOException; the existing backup stays as it was.
            if (!tempFile.renameTo(mFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        }
    }

    /**
     * Checks if the backup is available
     * @return true if there is a backup on the local storage available, false otherwise
     */
    @Override
    public boolean hasBackup() {
        return mFile.exists();
    }

    /**
     * Writes the contents of storageEntity as a JSON string into the storage
     * @param storageEntity - Object that will be put to the storage
     */
    @Override
    public void writeBackup(final StorageEntity storageEntity) throws IOException, RuntimeException {
        // Null input is rejected before any parsing or file work.
        if (storageEntity == null) {
            throw new IllegalArgumentException("data can't be null");
        }

        try {
            FileStorageJSONParser parser = new FileStorageJSONParser();

            parser.putApplicationVersion(storageEntity.getApplicationVersion());
            parser.putSessionInfo(storageEntity.getSessionInfo());
            // Only the map's values are written; the keys are not stored separately.
            parser.putTreatmentAssignments(storageEntity.getTreatments().values());

            writeBackupFile(parser.toString());
        } catch (JSONException e) {
            throw new RuntimeException("Data could not be parsed into a JSON String", e);
        }
    }

    /**
     * reads the stored content into memory
     * @return the contents of the file as a StorageEntity
     */
    @Override
    public StorageEntity readBackup() throws IOException, RuntimeException {
        // Start time is held as a double, so the logged latency is a double count of milliseconds.
        double readLatencyTimerStart;
        readLatencyTimerStart = System.currentTimeMillis();

        if (hasBackup()) {
            String rawJSON = readBackupFile();

            // An empty file falls through to the IOException at the end, the same as a missing
            // file.
            if (rawJSON != null && !rawJSON.isEmpty()) {
                try {
                    FileStorageJSONParser parser = new FileStorageJSONParser(rawJSON);

                    SessionInfo                         sessionInfo = parser.getSessionInfo();
                    Map<String, TreatmentAssignment>    treatments = parser.getTreatmentAssignments(mWeblabClientIdentifier);
                    String                              applicationVersion = parser.getApplicationVersion();

                    return new StorageEntity(applicationVersion, sessionInfo, treatments);
                } catch (JSONException e) {
                    throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
                } finally {
                    // Logged in finally, so parse time is recorded on success and on a
                    // JSONException. It is not logged when there is no file or the file is empty.
                    MobileWeblabMetricTask.logTimerMetric("DefaultParserLatency", (System.currentTimeMillis() - readLatencyTimerStart), mWeblabClientIdentifier);
                }
            }
        }

        // Signals that no usable backup exists; it carries no message.
        throw new IOException();
    }
}

/*
 * Describes one unit of traffic for a transport stream. A builder collects the optional data,
 * priority, stream number and commit flag. Then build fills in a random UUID key and a MEDIUM
 * default priority and copies the values into a transaction with final fields. A transaction with
 * no data is allowed, and hasData reports it, so a transaction can be commit-only. Equality and
 * hashing cover data, priority, stream and commit but not the key, so two separately built
 * transactions with the same contents compare equal.
 */
package com.amazon.alexa.accessory.transport;

import com.amazon.alexa.accessory.io.SizedSource;

import java.util.UUID;

/**
 * A transaction of data to be sent on a transport stream.
 */
public final class TransportTransaction {
    private final String key;
    private final SizedSource data;
    private final int stream;
    private final TransportPriority priority;
    private final boolean commit;

    private TransportTransaction(Builder builder) {
        this.key = builder.key;
        this.data = builder.data;
        this.priority = builder.priority;
        this.stream = builder.stream;

        // TODO: Use this value
        boolean attemptAuthentication = builder.attemptAuthenticationIfSupported;
        this.commit = builder.commit;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns false for commit-only transactions, such as one built with only stream and commit
     * set.
     */
    public boolean hasData() {
        return data != null;
    }

    public SizedSource getData() {
        return data;
    }

    public int getStream() {
        return stream;
    }

    public TransportPriority getPriority() {
        return priority;
    }

    public boolean isCommit() {
        return commit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TransportTransaction.class != o.getClass()) return false;

        TransportTransaction that = (TransportTransaction)o;

        if (stream != that.stream) return false;
        if (commit != that.commit) return false;
        // Null data matches only null data; otherwise the sources' own equals decides.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        return priority == that.priority;
    }

    @Override
    public int hashCode() {
        int result = data != null ? data.hashCode() : 0;
        // priority is never null here, since build always supplies one.
        result = 31 * result + priority.hashCode();
        result = 31 * result + stream;
        result = 31 * result + (commit ? 1 : 0);
        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds a messaging transaction where a key automatically
     * gets generated.
     */
    public static final class Builder {
        private String key;
        private SizedSource data;
        private TransportPriority priority;
        /**
         * Stays 0 when stream is never called on the builder.
         */
        private int stream;
        private boolean attemptAuthenticationIfSupported = false;
        private boolean commit;

        Builder() {
        }

        public Builder data(SizedSource data) {
            this.data = data;
            return this;
        }

        public Builder priority(TransportPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder stream(int stream) {
            this.stream = stream;
            return this;
        }

        public Builder attemptAuthenticationIfSupported(boolean value) {
            this.attemptAuthenticationIfSupported = value;
            return this;
        }

        public Builder commit(boolean commit) {
            this.commit = commit;
            return this;
        }

        public TransportTransaction build() {
            // The builder has no key setter, so the key is a random UUID string made on the first
            // build. A second build from the same builder reuses that key.
            if (key == null) {
                key = UUID.randomUUID().toString();
            }

            // A builder that never had priority called gets MEDIUM, which hashCode relies on being
            // non-null.
            if (priority == null) {
                priority = TransportPriority.MEDIUM;
            }

            return new TransportTransaction(this);
        }
    }
}

package com.amazon.identity.auth.device.storage;

import com.amazon.identity.auth.device.utils.Checks;
import com.amazon.identity.auth.device.utils.Copyable;
import com.amazon.identity.auth.device.utils.ObjectUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Wraps a stored value with version tracking.
 * <p>
 * This is a class that wraps a stored value along with a version tracking timestamp that
 * indicates what version of the value this object is. Once a value has been persisted, the
 * caller can use {@link #markClean} or {@link #markCleanUpTo} to clear its dirty flag.
 *
 * @param <T> - The type of value that will be wrapped
 */
public class VersionedValue<T> implements Copyable {
    /**
     * The actual value being stored by this object
     */
    private final T mValue;

    /**
     * The timestamp of this value.
     */
    private final Date timestamp;

    /**
     * A flag indicating whether this value has changes that have not been persisted yet.
     */
    private boolean dirty;

    /**
     * A flag indicating whether this version marks the value as deleted.
     */
    private boolean deleted;

    VersionedValue(final T value, final Date dateTime, final boolean dirty, final boolean deleted) {
        // The timestamp must be non-null because the other methods dereference it unchecked. The
        // value itself may be null.
        Checks.checkNotNull(dateTime, "dateTime");
        mValue = value;
        // Date is mutable, so the timestamp is cloned and later changes to the caller's Date
        // cannot shift this version.
        timestamp = (Date) dateTime.clone();
        this.dirty = dirty;
        this.deleted = deleted;
    }

    /**
     * Returns the actual value being stored. Should return the same instance as was originally
     * created and put into the VersionedValue.
     *
     * @return The value for this version
     */
    T getValue() {
        return mValue;
    }

    /**
     * Returns the timestamp for this value.
     *
     * @return The timestamp for this value.
     */
    Date getTimestamp() {
        // A clone is returned so callers cannot change this version's timestamp through the
        // returned Date.
        return (Date) timestamp.clone();
    }

    /**
     * Indicates whether this version of the value has been persisted yet.
     *
     * @return TRUE - if the value is dirty and hasn't been persisted, FALSE - the value has no
     * changes since it was last persisted.
     */
    boolean isDirty() {
        return dirty;
    }

    /**
     * Indicates whether this version indicates that the value has been deleted or not.
     *
     * @return TRUE - if the item has been deleted
     */
    boolean isDeleted() {
        return deleted;
    }

    /**
     * Mark this value as clean if the timestamp passed in matches this instance. If a value has
     * had further changes then those changes will not be marked clean (unless you call
     * markCleanUpTo()).
     *
     * @param timestamp The value being persisted.
     */
    void markClean(final Date timestamp) {
        // Only an exact millisecond match clears the flag. A null or different timestamp leaves
        // dirty as it was.
        if (!this.timestamp.equals(timestamp)) {
            return;
        }

        this.dirty = false;
    }

    /**
     * Mark this value as non dirty upto the passed in timestamp. This is the same as
     * {@link #markClean(java.util.Date)} but instead of needing to match the passed in timestamp,
     * the passed in timestamp needs to be newer or equal to this instance to be marked as clean.
     *
     * @param timestamp The timestamp to mark clean if not older than this version of the value.
     */
    void markCleanUpTo(final Date timestamp) {
        // Equal timestamps count as clean, because after() is false on equality. A null argument
        // makes after() throw NullPointerException.
        if (this.timestamp.after(timestamp)) {
            return;
        }

        this.dirty = false;
    }

    /**
     * Compares the timestamp passed in with the timestamp for this value and see if ours is newer.
     *
     * @param timestamp The timestamp to compare with this value
     * @return TRUE - ours is newer than the timestamp passed in, or the timestamp passed in is
     * null, FALSE - ours is equal to or older than the timestamp passed in.
     */
    boolean isNewerThan(final Date timestamp) {
        // A null timestamp means there is nothing to compare against, so this value counts as
        // newer.
        if (timestamp == null) {
            return true;
        }

        // Equal timestamps give false, so a value is never newer than itself.
        return this.timestamp.after(timestamp);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (deleted ? 1231 : 1237);
        result = prime * result + (dirty ? 1231 : 1237);
        result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (VersionedValue.class != obj.getClass()) {
            return false;
        }

        final VersionedValue other = (VersionedValue) obj;
        if (deleted != other.deleted) {
            return false;
        } else if (dirty != other.dirty) {
            return false;
        } else if (!getTimestamp().equals(other.getTimestamp())) {
            return false;
        } else if (!ObjectUtils.equals(getValue(), other.getValue())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Locale.US keeps the output the same on every device locale. The timestamp is printed as
        // epoch milliseconds.
        return String.format(Locale.US, "Value: %s, TimeStamp: %d, Deleted: %s, Dirty: %s",
                mValue != null ? mValue.toString() : "None", timestamp.getTime(),
                Boolean.toString(deleted), Boolean.toString(dirty));
    }

    @Override
    public Copyable copy() {
        return deepCopy();
    }

    public VersionedValue<T> deepCopy() {
        try {
            // Copying the value can throw a checked exception that copy() cannot declare, so it is
            // rethrown unchecked.
            return new VersionedValue<T>(
                    ObjectUtils.copyValue(mValue),
                    (Date) timestamp.clone(), dirty, deleted);
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Serves a TreatmentAssignment whose fields are read from parsed JSON only when a getter first
 * asks for them, through the LazyParser.Inflator given at construction. Each getter checks its own
 * inflated flag. If the flag is clear, it asks the inflator for one key of the weblab held in
 * mWeblab and stores the value in the inherited field. It then sets the flag in a finally block,
 * so each key is looked up at most once, even if the lookup failed. On a JSONException the getter
 * logs an error metric with the client identifier and returns whatever the inherited field already
 * held.
 */
package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.repository.LazyJSONKeys;
import com.amazon.weblab.mobile.repository.LazyParser;

import org.json.JSONException;

/**
 * A TreatmentAssignment that implements lazy initialization for its fields.
 */
public class LazyTreatmentAssignment extends TreatmentAssignment {
    /**
     * Source of every lazily read value; also supplies the client identifier attached to error
     * metrics.
     */
    private LazyParser.Inflator mInflator;

    /**
     * One flag per lazily read field. A flag becomes true after the first lookup attempt, whether
     * or not that attempt succeeded.
     */
    boolean mCanTriggerInflated;
    boolean mLockedInflated;
    boolean mVersionInflated;
    boolean mTreatmentInflated;
    boolean mDateModifiedInflated;
    boolean mKeepInCacheInflated;
    boolean mSuggestedExpirationInflated;

    public LazyTreatmentAssignment(String name, LazyParser.Inflator inflator) {
        super(name);
        mInflator = inflator;
    }

    @Override
    public boolean canTrigger() {
        if (!mCanTriggerInflated) {
            try {
                mCanTrigger = mInflator.getBool(mWeblab, LazyJSONKeys.CAN_TRIGGER);
            } catch (JSONException e) {
                // Each field has its own metric name, so failures can be told apart per key; the
                // exception is swallowed after logging.
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorCanTrigger", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                // Set in finally so a failed lookup is not retried; every later call returns the
                // field's earlier value without touching the inflator.
                mCanTriggerInflated = true;
            }
        }

        return mCanTrigger;
    }

    @Override
    public String getVersion() {
        if (!mVersionInflated) {
            try {
                mVersion = mInflator.getString(mWeblab, LazyJSONKeys.VERSION);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorVersion", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mVersionInflated = true;
            }
        }

        return mVersion;
    }

    @Override
    public boolean isLocked() {
        if (!mLockedInflated) {
            try {
                mLocked = mInflator.getBool(mWeblab, LazyJSONKeys.IS_LOCKED);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorIsLocked", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mLockedInflated = true;
            }
        }

        return mLocked;
    }

    @Override
    public String getTreatment() {
        if (!mTreatmentInflated) {
            try {
                mTreatment = mInflator.getString(mWeblab, LazyJSONKeys.TREATMENT);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorTreatment", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mTreatmentInflated = true;
            }
        }

        return mTreatment;
    }

    @Override
    public Long getDateModified() {
        if (!mDateModifiedInflated) {
            try {
                // The value comes back as a long and is stored in the inherited Long field.
                mDateModified = mInflator.getLong(mWeblab, LazyJSONKeys.DATE_MODIFIED);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorDateModified", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mDateModifiedInflated = true;
            }
        }

        return mDateModified;
    }

    @Override
    public Long getSuggestedExpiration() {
        if (!mSuggestedExpirationInflated) {
            try {
                mSuggestedExpiration = mInflator.getLong(mWeblab, LazyJSONKeys.SUGGESTED_EXPIRATION);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorSuggestedExpiration", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mSuggestedExpirationInflated = true;
            }
        }

        return mSuggestedExpiration;
    }

    @Override
    public long getKeepInCacheDateInMillis() {
        if (!mKeepInCacheInflated) {
            try {
                // Stored in a primitive long field, so if the lookup fails the getter returns the
                // field's prior value, zero when it was never set.
                mKeepInCacheDateInMillis = mInflator.getLong(mWeblab, LazyJSONKeys.KEEP_IN_CACHE);
            } catch (JSONException e) {
                MobileWeblabMetricTask.logErrorMetric("LazyParserErrorKeepInCache", e.getMessage(), mInflator.getWeblabClientIdentifier());
            } finally {
                mKeepInCacheInflated = true;
            }
        }

        return mKeepInCacheDateInMillis;
    }
}

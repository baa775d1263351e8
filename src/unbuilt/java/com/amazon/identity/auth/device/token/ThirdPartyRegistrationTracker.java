/*
 * Decides per account whether a third-party registration check is due: it is due when no check
 * time is stored or at least one day has passed since it. Check times are stored as millisecond
 * strings, and the platform's skip flag suppresses both the due decision and the recording.
 */
package com.amazon.identity.auth.device.token;

import android.content.Context;

import com.amazon.identity.auth.device.framework.ServiceWrappingContext;
import com.amazon.identity.auth.device.framework.SsoPlatform;
import com.amazon.identity.auth.device.storage.DataStorage;
import com.amazon.identity.auth.device.utils.ParseUtils;
import com.amazon.identity.auth.device.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

public class ThirdPartyRegistrationTracker {
    /**
     * One day, 86,400,000 ms, the minimum gap between checks.
     */
    private static final long checkIntervalMillis;
    private final SsoPlatform ssoPlatform;
    private final DataStorage storage;

    static {
        checkIntervalMillis = TimeUtils.toMillis(1L, TimeUnit.DAYS);
    }

    public ThirdPartyRegistrationTracker(final Context context, final DataStorage storage) {
        this.ssoPlatform = (SsoPlatform)ServiceWrappingContext.wrap(context).getSystemService("sso_platform");
        this.storage = storage;
    }

    public boolean isRegistrationCheckDue(final String account) {
        // Serializes due-checks on this tracker; recordRegistrationCheckTime does not take this
        // lock.
        synchronized (this) {
            if (this.ssoPlatform.shouldSkipRegistrationCheck()) {
                return false;
            }
            final Long lastCheckTime = this.getLastRegistrationCheckTime(account);
            // Never checked before, or the interval since the last check has elapsed
            return lastCheckTime == null || System.currentTimeMillis() - lastCheckTime >= ThirdPartyRegistrationTracker.checkIntervalMillis;
        }
    }

    public Long getLastRegistrationCheckTime(final String account) {
        final String storedTime = this.storage.getValue(account, "3PLastRegistrationCheckTimeKey");
        if (storedTime == null) {
            return null;
        }
        // Example: stored 1000 and current time 86,401,000 give a gap of exactly one day, so a
        // check is due.
        return ParseUtils.parseLong(storedTime);
    }

    public void recordRegistrationCheckTime(final String account) {
        if (!this.ssoPlatform.shouldSkipRegistrationCheck()) {
            // Written under the same per-account key that getLastRegistrationCheckTime reads.
            this.storage.setValue(account, "3PLastRegistrationCheckTimeKey", Long.toString(System.currentTimeMillis()));
        }
    }
}

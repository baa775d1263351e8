// Stand-in for the cloud SDK's date helpers.
package com.amazonaws.util;

import java.time.OffsetDateTime;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** Parses an ISO 8601 timestamp with an offset or a Z, such as 2024-05-01T10:00:00Z. */
    public static Date parseISO8601Date(String dateString) {
        return Date.from(OffsetDateTime.parse(dateString).toInstant());
    }
}

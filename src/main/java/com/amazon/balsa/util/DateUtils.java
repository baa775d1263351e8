package com.amazon.balsa.util;

import balsa.internal.joda.time.DateTime;
import balsa.internal.joda.time.DateTimeZone;

import com.amazon.balsa.error.InvalidDateException;

/** Convert dates to DateTime objects. */
public class DateUtils {

    /**
     * Private constructor to prevent instantiation.
     */
    private DateUtils() { }

    /**
     * Convert an object into a joda.time.DateTime object in UTC.  The given
     * object may be a DateTime, a UnixTime, a value UnixTime can parse, or
     * anything else DateTime itself accepts, such as a date string.
     * @param value
     * @return the converted DateTime object.
     * @throws InvalidDateException
     */
    public static DateTime convertDate(Object value) throws InvalidDateException {
        try {
            // Convert the value argument into a DateTime object...
            DateTime result;
            // A DateTime input is returned as given, without converting its zone to UTC.
            if (value instanceof DateTime) {
                result = (DateTime) value;
            } else {
                // convert and return the correct DateTime object
                if (value instanceof UnixTime) {
                    result = new DateTime(((UnixTime) value).getTimeMillis(), DateTimeZone.UTC);
                } else {
                    // First try UnixTime parsing, then fall back to DateTime parsing.
                    result = null;
                    // An IllegalArgumentException from UnixTime parsing only leads to the DateTime
                    // fallback; a failure there is wrapped as InvalidDateException by the outer
                    // catch.
                    try {
                        result = new DateTime(UnixTime.parse(value).getTimeMillis(), DateTimeZone.UTC);
                    } catch (IllegalArgumentException iae) {
                        result = null;
                    }
                    if (null == result) {
                        result = new DateTime(value, DateTimeZone.UTC);
                    }
                }
            }

            return result;
        } catch (IllegalArgumentException iae) {
            throw new InvalidDateException(iae);
        }
    }
}

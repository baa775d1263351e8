package com.amazon.wellness.connectivity.settings.timezone

import android.annotation.TargetApi
import android.os.Build

import com.amazon.wellness.connectivity.metrics.ConnectivityMetricsRecorder
import com.amazon.wellness.io.format.settings.TimeZoneRuleV1
import com.amazon.wellness.io.format.settings.TimeZoneV1

import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.zone.ZoneOffsetTransitionRule
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

private const val MIN_SHORT_ID_LEN = 3
private const val MAX_SHORT_ID_LEN = 4
private const val FALLBACK_SHORT_ID = "UTC"

data class TimeZoneSettingBuilder(private val metricsRecorder: ConnectivityMetricsRecorder) {

    companion object {
        private val LOCALIZED_OFFSET_FORMAT by lazy {
            DateTimeFormatter.ofPattern("HH:mm").withLocale(Locale.US)
        }
        private val SHORT_ID_SPLITTING_REGEX = "[-+:][0-9]".toRegex()
    }

    /**
     * Given a TimeZone and a date, this function will construct a TimeZoneV1 protobuffer using
     * the specifier string field.
     * For time zones that observe daylight saving time the specifier string looks like this:
     *
     * <standard abbreviation><offset><daylight abbreviation><offset>,<day>/<HH:mm>,<day>/<HH:mm>
     * Where:
     *  the offsets are in the form +HH:mm, with the sign inverted relative to the UTC offset
     *  <day>/<HH:mm> are the zero-based day of the year and the local time of the two
     *  daylight saving transitions in the year of the given date
     *
     * If no daylight saving specifier string can be built, fall back to the standard
     * abbreviation and the raw offset, or "UTC" when there is no usable abbreviation.
     */
    fun buildTimeZoneSettingOreoAndAbove(
        timeZone: TimeZone,
        date: Date
    ): TZDataAnnotated<TimeZoneV1> {
        val specifierString = if (timeZone.observesDaylightTime()) {
            buildSpecifierStringWithDaylightSavings(timeZone, date)
        } else {
            null
        }
        if (specifierString != null) {
            return buildTimeZoneMessageAnnotatedFromSpecifierString(specifierString)
        }

        // Fall back in the case of non daylight saving abbreviation and offset only.
        val shortIdAnnotated: TZDataAnnotated<String> =
            getShortID(inDaylightSavingTime = false, timeZone = timeZone).let {
                if (it == null) {
                    TZDataAnnotated(FALLBACK_SHORT_ID, TimeZoneMetricType.OREO_NO_ID)
                } else {
                    TZDataAnnotated(it, TimeZoneMetricType.OREO_SHORT_ID)
                }
            }
        val ianaStringAnnotated = shortIdAnnotated.let {
            return@let TZDataAnnotated(
                buildOffsetString(
                    it.value,
                    TimeUnit.SECONDS.convert(timeZone.rawOffset.toLong(), TimeUnit.MILLISECONDS).toInt()
                ),
                it.metric
            )
        }
        return buildTimeZoneMessageAnnotatedFromSpecifierString(ianaStringAnnotated)
    }

    /**
     * In places where the APIs on Android API level 25 and below are missing, we will fall back to
     * using the shortened abbreviation for the timezone for the offset given the date and ignore
     * daylight saving time changes.
     */
    fun buildTimeZoneSettingBelowOreo(
        timeZone: TimeZone,
        date: Date
    ): TZDataAnnotated<TimeZoneV1> {
        // Get the offset from UTC in millis.
        val originalOffset = timeZone.getOffset(date.time)

        // Use the given date to determine whether the device's current time zone should
        // have daylight savings.
        val shortIdAnnotated: TZDataAnnotated<String> =
            getShortID(inDaylightSavingTime = timeZone.inDaylightTime(date), timeZone = timeZone).let {
                if (it == null) {
                    TZDataAnnotated(FALLBACK_SHORT_ID, TimeZoneMetricType.PRE_OREO_NO_ID)
                } else {
                    TZDataAnnotated(it, TimeZoneMetricType.PRE_OREO_SHORT_ID)
                }
            }

        // The sign is inverted relative to the UTC offset: zones east of UTC get '-',
        // zones west of UTC and UTC itself get '+'.
        val offsetSignString = getOffsetSignString(originalOffset)

        // Split the absolute offset into whole hours and the remaining minutes.
        val offsetHours = String.format(
            "%02d",
            TimeUnit.HOURS.convert(
                abs(originalOffset).toLong(),
                TimeUnit.MILLISECONDS
            )
        )
        // The minutes are the remainder after whole hours: -12600000 ms gives hours "03", minutes
        // "30", and the string "+03:30".
        val offsetMinutes = String.format(
            "%02d",
            TimeUnit.MINUTES.convert(
                abs(originalOffset).toLong(),
                TimeUnit.MILLISECONDS
            ) % 60
        )

        return shortIdAnnotated.let {
            // Example: "EST" with an offset of -18000000 ms gives "EST+05:00".
            val snippet = "${it.value}$offsetSignString$offsetHours:$offsetMinutes"
            TZDataAnnotated(snippet, it.metric)
        }.run{
            buildTimeZoneMessageAnnotatedFromSpecifierString(this)
        }

    }

    /*
       Builds the daylight saving specifier string, or returns null when the zone has fewer
       than two transition rules.
    */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildSpecifierStringWithDaylightSavings(timeZone: TimeZone, date: Date): TZDataAnnotated<String>? {
        val localDate: LocalDateTime =
            LocalDateTime.ofInstant(date.toInstant(), timeZone.toZoneId())
        // The year is taken from local time in the zone, so near New Year the transitions are
        // those of the zone's year, not the UTC year.
        val year = localDate.year
        // Both a start and an end transition rule are needed.
        if (timeZone.toZoneId().rules.transitionRules.size < 2) {
            return null
        }
        val zoneOffsetTransitionRule1: ZoneOffsetTransitionRule =
            timeZone.toZoneId().rules.transitionRules[0]
        val zoneOffsetTransitionRule2: ZoneOffsetTransitionRule =
            timeZone.toZoneId().rules.transitionRules[1]
        val abbreviationTZPair = getShortID(
            inDaylightSavingTime = false,
            timeZone = timeZone
        ) to getShortID(inDaylightSavingTime = true, timeZone = timeZone)
        val abbreviationTimeZoneOffsetPair = abbreviationTZPair.let {
            val (standardAbbreviationString, daylightAbbreviationString) = it
            return@let if (standardAbbreviationString != null &&
                daylightAbbreviationString != null) {
                TZDataAnnotated(
                    Pair(
                        standardAbbreviationString,
                        daylightAbbreviationString
                    ),
                    TimeZoneMetricType.OREO_SHORT_ID)
            } else {
                // If either abbreviation is unusable, both become "UTC", so the two parts of the
                // string still match each other.
                TZDataAnnotated(
                    Pair(
                        FALLBACK_SHORT_ID,
                        FALLBACK_SHORT_ID),
                    TimeZoneMetricType.OREO_NO_ID)
            }
        }

        val transitionString1 = buildDaylightSavingTransitionRuleString(zoneOffsetTransitionRule1, year)
        val transitionString2 = buildDaylightSavingTransitionRuleString(zoneOffsetTransitionRule2, year)
        val offsetString1 = buildOffsetString(abbreviationTimeZoneOffsetPair.value.first, zoneOffsetTransitionRule1.offsetBefore.totalSeconds)
        // Each abbreviation is paired with the offset before its rule fires: standard time is in
        // force before the first rule and daylight time before the second. This relies on the rule
        // order given by the zone rules.
        val offsetString2 = buildOffsetString(abbreviationTimeZoneOffsetPair.value.second, zoneOffsetTransitionRule2.offsetBefore.totalSeconds)
        return TZDataAnnotated(
            offsetString1 + offsetString2 + "," + transitionString1 + "," + transitionString2,
            abbreviationTimeZoneOffsetPair.metric
        )
    }

    /**
     * Returns the short display name of the time zone, cut off before any offset such as
     * "+05:30". When the result is shorter than 3 or longer than 4 characters, return a null value.
     */
    private fun getShortID(inDaylightSavingTime: Boolean, timeZone: TimeZone): String? {
        val displayName =
            timeZone.getDisplayName(inDaylightSavingTime, TimeZone.SHORT)
        // Splitting on a sign or colon followed by a digit trims suffixes like "+05:30". So
        // "GMT+05:30" gives "GMT", while "IST" stays unchanged.
        val shortIDCandidate = displayName.split(SHORT_ID_SPLITTING_REGEX, 0)[0]
        // Names of 3 to 4 characters are kept; longer or shorter display names are rejected, and
        // callers then fall back to "UTC".
        if (shortIDCandidate.length !in MIN_SHORT_ID_LEN..MAX_SHORT_ID_LEN) {
            return null
        }
        return shortIDCandidate
    }

    /**
     * Take a short identifier and an offset in seconds and build a specifier string.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildOffsetString(shortID: String, offsetSeconds: Int): String {
        return "$shortID${buildOffsetTimeFormattedStringFromSeconds(offsetSeconds)}"
    }

    /**
     * Take a number of seconds and calculate an offset time string.
     * For example a raw offset of  - 14400 -> '+04:00'
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildOffsetTimeFormattedStringFromSeconds(offsetSeconds: Int): String {
        val abs = kotlin.math.abs(offsetSeconds.toLong())
        // ofSecondOfDay takes 0 to 86399, so an absolute offset of a full day or more would throw;
        // real zone offsets stay within that range. For example, 19800 seconds formats as 05:30.
        val secondsOfOffset: LocalTime = LocalTime.ofSecondOfDay(abs)
        val offsetSign: String = getOffsetSignString(offsetSeconds)
        return  "$offsetSign${secondsOfOffset.format(LOCALIZED_OFFSET_FORMAT)}"
    }

    /**
     * Take an instance of ZoneOffsetTransitionRule and create a string that is the daylight savings transition
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildDaylightSavingTransitionRuleString(zoneOffsetTransitionRule: ZoneOffsetTransitionRule, year: Int): String {
        val zoneOffsetTransition = zoneOffsetTransitionRule.createTransition(year)
        // dateTimeBefore is the wall-clock time under the old offset, so each transition is stated
        // in the local time in force just before it.
        val dateTime = zoneOffsetTransition.dateTimeBefore
        // dayOfYear is one-based, so one is subtracted to give the zero-based day; January 1
        // becomes 0/ and March 10 in a non-leap year becomes 68/.
        return "${dateTime.dayOfYear - 1}/${dateTime.format(LOCALIZED_OFFSET_FORMAT)}"
    }

    private fun buildTimeZoneMessageAnnotatedFromSpecifierString(specifierStringAnnotated: TZDataAnnotated<String>): TZDataAnnotated<TimeZoneV1> {
        val timeZone = TimeZoneV1.newBuilder().setTimeZoneRuleV1(
            TimeZoneRuleV1.newBuilder().setSpecifierString(specifierStringAnnotated.value).build()
        )
        val builtTimeZoneMessage = timeZone.build()
        return TZDataAnnotated(builtTimeZoneMessage, specifierStringAnnotated.metric)
    }

    /**
     * The parameter may hold millis or seconds; only its sign is used. A zero offset gives "+",
     * and positive offsets (east of UTC) give "-".
     */
    private fun getOffsetSignString(offsetInMillis: Int) =
        if (offsetInMillis <= 0) "+" else "-"

    enum class TimeZoneMetricType (val metricName: String) {
        PRE_OREO_SHORT_ID("PreOreoShortId"),
        PRE_OREO_NO_ID("PreOreoNoId"),
        OREO_SHORT_ID("OreoShortId"),
        OREO_NO_ID("OreoNOId");

        fun record(metricsRecorder: ConnectivityMetricsRecorder) {
            // A counter is recorded for every type, 1.0 for this one and 0.0 for the rest, so each
            // update event contributes to all series.
            for (type in values()) {
                metricsRecorder.recordCounter("TimeZoneUpdate", type.metricName, if (this == type) 1.0 else 0.0)
            }
        }
    }
}

/*
 * Lists each stored setting with the SharedPreferences key that LocalUserSettings reads and writes
 * under, plus a metric prefix. The controller stores CALENDAR_SYNC_IS_ENABLED as a string and
 * USER_UNSELECTED_CALENDARS as a string set.
 */
package com.amazon.sentiment.settings

enum class UserSetting(val key: String, val metricPrefix: String) {
    ADC_SCHEDULE_FREQUENCY("com.amazon.sentiment.adcScheduleFreq", "adc_schedule_freq"),
    ADC_LOCAL_TIME_WINDOWS("com.amazon.sentiment.adcLocalTimeWindows", "adc_local_time_windows"),

    ADC_ALL_DAY_SCHEDULE_ENABLED("com.amazon.sentiment.adcAllDayScheduleEnabled", "adc_all_day_schedule_enabled"),
    CALENDAR_SYNC_IS_ENABLED("om.amazon.sentiment.calendarSyncIsEnabled", "calendar_sync_is_enabled"),

    // string set
    USER_UNSELECTED_CALENDARS("com.amazon.sentiment.userUnselectedCalendars", "user_unselected_calendars")
}

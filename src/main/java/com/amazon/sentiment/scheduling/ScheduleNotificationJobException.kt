/*
 * Exception subclass carrying only a message string, passed to Exception.
 */
package com.amazon.sentiment.scheduling

class ScheduleNotificationJobException(msg: String) : Exception(msg)

package com.amazon.sentiment.calendar

// Android calendar data class
data class Calendar(
    val id: String?,
    val name: String?,
    val accountName: String?)

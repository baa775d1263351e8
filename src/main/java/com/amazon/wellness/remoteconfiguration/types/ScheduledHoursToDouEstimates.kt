/*
 * Holds an optional comment and seventeen numbered The0 entries, the0 through the16. Every
 * property defaults to null, so any entry that is left out stays null.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Entries are declared in text order, so the10 through the16 come before the2.
 */
data class ScheduledHoursToDouEstimates(
    val comment		: String? = null,
    val the0	: The0? = null,
    val the1	: The0? = null,
    val the10	: The0? = null,
    val the11	: The0? = null,
    val the12	: The0? = null,
    val the13	: The0? = null,
    val the14	: The0? = null,
    val the15	: The0? = null,
    val the16	: The0? = null,
    val the2	: The0? = null,
    val the3	: The0? = null,
    val the4	: The0? = null,
    val the5	: The0? = null,
    val the6	: The0? = null,
    val the7	: The0? = null,
    val the8	: The0? = null,
    val the9	: The0? = null,
)

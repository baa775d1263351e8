package com.amazon.sentiment

/**
 * Builds a placeholder clause such as "name = ?" so the value is passed as a bound argument, not
 * spliced into the text.
 */
internal fun createSelectionWhereEqualTo(column: String): String = "$column = ?"

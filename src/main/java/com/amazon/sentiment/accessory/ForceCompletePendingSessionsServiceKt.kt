/*
 * Sets the periodic job's 30-minute interval as 1,800,000 milliseconds.
 */
package com.amazon.sentiment.accessory

import java.util.concurrent.TimeUnit

internal val JOB_PERIOD_MILLISECONDS = TimeUnit.MINUTES.toMillis(30)

package com.amazon.sentiment.instrumentation

import com.amazonaws.regions.Regions

/**
 * Region for CloudWatch calls, shared across the package.
 */
val REGION = Regions.US_WEST_2

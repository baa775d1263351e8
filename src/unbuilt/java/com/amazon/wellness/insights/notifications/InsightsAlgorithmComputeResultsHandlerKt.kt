package com.amazon.wellness.insights.notifications

import com.amazon.wellness.insights.InsightsLogger
import com.amazon.wellness.insights.createInsightsLogger

/**
 * Top-level logger tagged with the handler's name, visible across the module.
 */
internal val log: InsightsLogger = createInsightsLogger("InsightsAlgorithmComputeResultsHandler")

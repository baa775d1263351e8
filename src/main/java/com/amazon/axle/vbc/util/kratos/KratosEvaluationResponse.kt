package com.amazon.axle.vbc.util.kratos

/**
 * Possible results of a Kratos evaluation
 *
 */
enum class KratosEvaluationResponse {
    /**
     * Principal/Resource/Action are a valid combination, Privacy claims match the evaluations calling context
     */
    ALLOW,

    /**
     * Principal/Resource/Action are NOT a valid combination, or
     * Privacy claims do not match the evaluations calling context
     */
    DENY,

    /**
     * Principal is explicitly blocked from performing this action.
     */
    EXPLICIT_DENY,
}

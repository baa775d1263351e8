/*
 * Message-only exception listed in the @Throws of the adapter and evaluator interfaces.
 */
package com.amazon.soter.common

class SoterPolicyEvaluationException(message: String) : Exception(message)

/*
 * A SoterException subtype that carries only a caller-supplied message.
 */
package com.amazon.soter.device.sdk.common

class DuplicateEvaluationKeysException(message: String) : SoterException(message)

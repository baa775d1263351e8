/*
 * Two-valued outcome; whether a deny was implicit is carried separately by the result classes.
 */
package com.amazon.soter.common.model

enum class EvaluationResult {
  ALLOW, DENY
}

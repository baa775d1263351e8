/*
 * Mutable record of one descriptor's text, position, fade-in flag, text view index and running
 * movement and alpha animation jobs.
 */
package com.amazon.sentiment.widget

import kotlinx.coroutines.Job

data class DescriptorState(var text: String?,
                                    var coordinate: FloatPoint?,
                                    var fadeInNeeded: Boolean,
                                    var textViewIndex: Int,
                                    var descriptorMovementAnimationJob: Job?,
                                    var descriptorAlphaAnimationJob: Job?)

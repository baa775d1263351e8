/*
 * Read-only copy of a descriptor's displayed fields, without the animation jobs held by
 * DescriptorState.
 */
package com.amazon.sentiment.widget

data class DescriptorUIState(val text: String?,
                                      val coordinate: FloatPoint?,
                                      val fadeInNeeded: Boolean,
                                      val textViewIndex: Int)

/*
 * Converts between an integer state mask and a set of components, one bit per constant.
 */
package com.amazon.wellness.connectivity.listeners

import java.util.EnumSet

enum class AttentionSeekingComponent(private val bitMask: Int) {
    SYSTEM_WIDE(1 shl 0);

    companion object {
        /**
         * Bits without a constant are ignored: mask 3 gives {SYSTEM_WIDE}, mask 0 gives an empty
         * set.
         */
        fun parseStateValue(stateMask: Int): Set<AttentionSeekingComponent> {
            return values().filterTo(EnumSet.noneOf(AttentionSeekingComponent::class.java)) {
                (stateMask and it.bitMask) != 0
            }
        }

        /**
         * An empty set folds to 0.
         */
        fun toStateValue(components: Set<AttentionSeekingComponent>): Int {
            return components.fold(0) { acc, component -> acc or component.bitMask }
        }
    }
}

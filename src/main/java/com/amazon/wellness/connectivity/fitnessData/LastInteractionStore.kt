/*
 * Suspending store contract for saving one UserInteraction and reading it back, possibly null.
 */
package com.amazon.wellness.connectivity.fitnessData

public interface LastInteractionStore {
    public suspend fun putLastInteraction(interaction: UserInteraction)
    public suspend fun getLastInteraction(): UserInteraction?
}

// Stand-in for the accessory SDK's FitnessProvider: the providing side of fitness data, and the listener told when
// providing fails.
package com.amazon.alexa.accessory.repositories.fitness;

public interface FitnessProvider {
    interface OnFailureListener {
    }
}

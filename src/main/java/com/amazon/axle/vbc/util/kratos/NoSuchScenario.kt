package com.amazon.axle.vbc.util.kratos

/**
 * To be used when the user attempts to use a scenario that isn't specified in
 * the [KratosScenario] enum.
 */
class NoSuchScenario(scenario: String): KratosError() {
    /**
     * Shows the rejected scenario string exactly as the caller gave it.
     */
    override val message = "Specified Kratos scenario $scenario does not exist"
}

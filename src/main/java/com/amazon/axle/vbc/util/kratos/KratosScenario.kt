package com.amazon.axle.vbc.util.kratos

/**
 * Possible Kratos authZ scenarios available to use for access policy evaluations
 */
enum class KratosScenario(internal val id: String) {
    /**
     * Halo scenario whose access policy defines which devices/actors can access which cloud-storage assets
     */
    HaloCloudStorageAccess("halo-cloud-storage-access"),

    /**
     * Policy scenario whose access policy allows every request
     */
    HaloAllowAllPolicy("halo-allow-all-policy"),

}

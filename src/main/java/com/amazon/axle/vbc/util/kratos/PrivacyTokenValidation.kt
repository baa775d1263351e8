package com.amazon.axle.vbc.util.kratos

/**
 * Issue decoding the user's authorization context token
 */
class PrivacyTokenValidation : KratosError() {
    /**
     * The message is fixed, and the underlying decode or parse cause is dropped.
     */
    override val message = "Error validating customer's privacy context token."
}

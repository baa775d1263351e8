/*
 * An error whose message lists each expected privacy claim's key and value, separated by
 * semicolons.
 */
package com.amazon.axle.vbc.util.kratos

import com.amazon.soter.evaluation.types.Entry

class MissingPrivacyContext(expectedPrivacyClaims: List<Entry>) : KratosError() {
    override val message = "Was expecting a privacy context claim for [${expectedPrivacyClaims.joinToString("; ") { "${it.key}, ${it.value}" }}]"
}

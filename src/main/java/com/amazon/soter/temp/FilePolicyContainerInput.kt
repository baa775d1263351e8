/*
 * Reads a JSON document with Jackson into a wrapper holding a list of PolicyContainer objects and
 * wraps any read failure in a RuntimeException.
 */
package com.amazon.soter.temp

import com.amazon.soter.common.model.PolicyContainer
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.InputStream

class FilePolicyContainerInput {
    /**
     * Stays an empty list when the input has no policyContainer property.
     */
    var policyContainer: List<PolicyContainer> = ArrayList()

    companion object {
        fun fromPath(mapper: ObjectMapper, policyInputStream: InputStream): FilePolicyContainerInput {
            return try {
                mapper.readValue(policyInputStream, FilePolicyContainerInput::class.java)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}

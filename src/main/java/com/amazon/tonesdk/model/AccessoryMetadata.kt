/*
 * Value object for an accessory's device type ID and firmware version, both nullable, equal when
 * both fields match.
 */
package com.amazon.tonesdk.model

class AccessoryMetadata(private val deviceTypeId: String?, private val firmwareVersion: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessoryMetadata) return false

        if (deviceTypeId != other.deviceTypeId) return false
        if (firmwareVersion != other.firmwareVersion) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so an instance with both fields null hashes to 0.
        var result = deviceTypeId?.hashCode() ?: 0
        result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccessoryMetadata(deviceTypeId=$deviceTypeId, firmwareVersion=$firmwareVersion)"
    }
}

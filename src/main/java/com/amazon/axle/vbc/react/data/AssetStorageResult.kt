package com.amazon.axle.vbc.react.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Represents the result of storing an asset as used in React
 */
internal class AssetStorageResult(private val fileSystemUri: String?, val networkThroughput: Double) {
    
    /**
     * Converts an {@link AssetStorageResult} to a {@link WritableMap} usable for React.
     *
     * @return the resulting map
     */
    fun toReact(): WritableMap {
        // A null fileSystemUri is written as an explicit null entry, so the key is always present
        // on the React side.
        return Arguments.createMap().apply {
            putDouble("networkThroughput", networkThroughput)
            putString("fileSystemUri", fileSystemUri)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetStorageResult) return false
        
        if (fileSystemUri != other.fileSystemUri) return false
        // compareTo is used rather than == so that NaN equals NaN and 0.0 differs from -0.0,
        // matching the bit-level hashCode below.
        if (networkThroughput.compareTo(other.networkThroughput) != 0) return false
        
        return true
    }

    override fun hashCode(): Int {
        var result = fileSystemUri?.hashCode() ?: 0
        val temp = java.lang.Double.doubleToLongBits(networkThroughput)
        // Folds the 64-bit pattern of the double into an Int by xoring its high and low halves,
        // the same mixing Double.hashCode uses.
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "AssetStorageResult(fileSystemUri=$fileSystemUri, networkThroughput=$networkThroughput)"
    }
}

/*
 * Holds the descriptive fields of one notification event and moves them between Android components
 * and into a flat string map. Nine fields are non-null strings defaulting to empty, and six are
 * nullable. Parceling writes all fifteen in declaration order, and the parcel constructor reads
 * them back in that same order. toMap hands the same fields to Jackson for map-based consumers.
 */
package com.amazon.wellness.platform.notifications

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

data class NotificationMetadata(
    @get:JsonProperty("itemName") val itemName: String = "",
    @get:JsonProperty("itemType") val itemType: String = "",
    @get:JsonProperty("category") val category: String = "",
    @get:JsonProperty("subCategory") val subCategory: String = "",
    @get:JsonProperty("eventAction") val eventAction: String = "",
    @get:JsonProperty("campaignId") val campaignId: String = "",
    @get:JsonProperty("messageId") val messageId: String = "",
    @get:JsonProperty("recipientId") val recipientId: String = "",
    @get:JsonProperty("state") val state: String = "",
    @get:JsonProperty("reasonCode") val reasonCode: String? = null,
    @get:JsonProperty("reasonMessage") val reasonMessage: String? = null,
    @get:JsonProperty("contentId") val contentId: String? = null,
    @get:JsonProperty("contentVersionId") val contentVersionId: String? = null,
    @get:JsonProperty("contentType") val contentType: String? = null,
    @get:JsonProperty("domainName") val domainName: String? = null
) : Parcelable {

    /**
     * Reads strings in exactly the order writeToParcel writes them. A null among the first nine
     * makes error throw IllegalStateException, while the last six may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString() ?: error("Parcel missing required field"),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Must stay field-for-field in step with the parcel constructor. Inserting one write before
     * reasonCode would shift every later read, so reasonCode would receive the inserted value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemName)
        parcel.writeString(itemType)
        parcel.writeString(category)
        parcel.writeString(subCategory)
        parcel.writeString(eventAction)
        parcel.writeString(campaignId)
        parcel.writeString(messageId)
        parcel.writeString(recipientId)
        parcel.writeString(state)
        parcel.writeString(reasonCode)
        parcel.writeString(reasonMessage)
        parcel.writeString(contentId)
        parcel.writeString(contentVersionId)
        parcel.writeString(contentType)
        parcel.writeString(domainName)
    }

    /**
     * 0 means no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int = 0

    fun toMap(): Map<String, String> {
        // Keys come from the @get:JsonProperty getter names; for example, the campaignId value
        // appears under "campaignId". A new mapper is built on each call.
        return jacksonObjectMapper().convertValue(this, object : TypeReference<Map<String, String>>() {})
    }


    /**
     * Android unmarshals by finding the static field named CREATOR, which this companion's name
     * supplies.
     */
    companion object CREATOR : Parcelable.Creator<NotificationMetadata> {
        override fun createFromParcel(parcel: Parcel): NotificationMetadata {
            return NotificationMetadata(parcel)
        }

        override fun newArray(size: Int): Array<NotificationMetadata?> {
            // Slots start null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}

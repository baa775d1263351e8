package com.amazon.wellness.connectivity.phoneCalls

import java.util.UUID

/**
 * Interface used for getting objects from the phone's android address book.
 */

interface PhoneCallContactProvider {
    /**
     * Returns contact name, given a phone number.
     *
     * @param uuid The unique identifier for the interaction
     * @param phoneNumber The phone number to find the contact name for.
     * @return String containing the contact name, or null if not found.
     */

    fun getDisplayNameFromNumber(uuid: UUID, phoneNumber: String?): String?
}

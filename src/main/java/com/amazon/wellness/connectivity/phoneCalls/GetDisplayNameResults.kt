package com.amazon.wellness.connectivity.phoneCalls

/**
 * Type used for generating metrics on [PhoneCallContactProvider] getDisplayNameFromNumber.
 */

internal enum class GetDisplayNameResults(val metricName: String) {
    /**
     * Each metricName is the suffix reported for one outcome of getDisplayNameFromNumber; renaming
     * one splits its metric history.
     */
    NO_NUMBER("NoNumber"),  // Empty phone number passed as parameter
    NO_PERMISSION("NoPermission"),  // Missing permission to read contacts
    NO_CONTACT_FOUND("NoContactFound"),  // No contact found with the phone number
    EMPTY_CONTACTS("EmptyContacts"),  // Empty contacts list when provided phone number
    CONTACT_PROVIDED("ContactProvided"); // Contact name provided back
}

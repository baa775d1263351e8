package com.amazon.wellness.connectivity.phoneCalls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

import androidx.core.content.ContextCompat

import com.amazon.wellness.connectivity.R
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

import java.util.UUID

/**
 * A class that provides the display name of a contact from the phone's contact list, based on the
 * phone number.
 *
 * @param context Used to invoke cursor/query to get phone contact, as well as to getString to get
 * a default string to display.
 * @param logger Master logger for Connectivity, used for logging.
 * @param serviceMetrics Master ServiceMetrics for Connectivity, used to collect metrics.
 * @param query Runs a contacts query for the given uri and projection.
 */
class DefaultPhoneCallContactProvider(
        private val context: Context,
        private val logger: ScopedLogger,
        private val serviceMetrics: ServiceMetrics,
        private val query: (Uri, Array<out String>) -> Cursor? = { uri, projection ->
            context.contentResolver.query(
                    uri, projection, null, null, null
            )
        }
) : PhoneCallContactProvider {

    // Timed under one fixed name; each call emits exactly one nonzero counter.
    override fun getDisplayNameFromNumber(callId: UUID, phoneNumber: String?) =
            serviceMetrics.decorate("getDisplayNameFromNumber") { event ->
                val contact = getDisplayNameFromNumberAnnotated(callId, phoneNumber)
                // One counter per result, set only for the result that occurred
                GetDisplayNameResults.values().forEach {
                    // Writing 0.0 for every other result keeps all series present, so rates can be
                    // computed per call.
                    event.addCounter(it.metricName, if (it == contact.metric) 1.0 else 0.0)
                }
                return@decorate contact.value
            }

    private fun getDisplayNameFromNumberAnnotated(callId: UUID, phoneNumber: String?): ContactInfoAnnotated<String> {
        // Blank numbers count as missing, so an empty or whitespace-only number never reaches the
        // contacts query.
        if (phoneNumber.isNullOrBlank()) {
            logger.warn("[$callId] Null number, using Unknown as display name")
            return ContactInfoAnnotated(context.getString(R.string.phone_call_display_name_unknown), GetDisplayNameResults.NO_NUMBER)
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            logger.warn("[$callId] READ_CONTACTS permission not granted, using phone number as display name")
            return ContactInfoAnnotated(phoneNumber, GetDisplayNameResults.NO_PERMISSION)
        } else {
            // The number is URI-encoded because characters such as '+' or '#' would otherwise
            // alter the lookup path.
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
            // use closes the cursor on every exit, including the early return inside the loop.
            query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val currentContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                    // The first non-empty name wins; empty names are skipped rather than shown.
                    if (!currentContactName.isNullOrEmpty()) {
                        logger.info("[$callId] Contact was found, using contact name as display name")
                        return ContactInfoAnnotated(currentContactName, GetDisplayNameResults.CONTACT_PROVIDED)
                    }
                }
                logger.info("[$callId] Query returned empty contacts, using phone number as display name")
                return ContactInfoAnnotated(phoneNumber, GetDisplayNameResults.EMPTY_CONTACTS)
            }
            // Reached only when the query returned no cursor at all, as opposed to a cursor with
            // no usable rows.
            logger.info("[$callId] Cursor was null, using phone number as display name")
            return ContactInfoAnnotated(phoneNumber, GetDisplayNameResults.NO_CONTACT_FOUND)
        }
    }
}

/*
 * Constants naming the metrics service and the preferences file for stored person ids.
 */
package com.amazon.wellness.platform.auth

const val SERVICE_NAME = "SharedPreferencesObfuscatedPersonIdStore"
const val OBFUSCATED_PERSON_ID_NAMESPACE = "com.amazon.wellness.auth.current.authenticated.oid.personId"

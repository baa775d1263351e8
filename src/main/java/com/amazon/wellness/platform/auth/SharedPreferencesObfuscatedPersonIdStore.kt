package com.amazon.wellness.platform.auth

import android.content.Context
import android.content.SharedPreferences

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

class SharedPreferencesObfuscatedPersonIdStore(
    context: Context,
    private val metrics: ServiceMetrics =
        createServiceMetrics(
            context = context,
            serviceName = SERVICE_NAME
        ),
) : ObfuscatedPersonIdStore {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(OBFUSCATED_PERSON_ID_NAMESPACE, Context.MODE_PRIVATE)

    override fun edit(): ObfuscatedPersonIdStoreEditor {
        val sharedPrefEditor = sharedPreferences.edit()
        return SharedPreferencesObfuscatedPersonIdEditor(sharedPrefEditor)
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    override fun retrieve(personIdKey: String): String? = metrics.event("retrieve") {
        sharedPreferences.getString(personIdKey, null)
    }

    inner class SharedPreferencesObfuscatedPersonIdEditor(private val editor: SharedPreferences.Editor) : ObfuscatedPersonIdStoreEditor {
        override fun save(personIdKey: String, obfuscatedPersonId: String): ObfuscatedPersonIdStoreEditor =
            this@SharedPreferencesObfuscatedPersonIdStore.metrics.event("save") {
                editor.putString(personIdKey, obfuscatedPersonId)
                this@SharedPreferencesObfuscatedPersonIdEditor
            }

        /**
         * Stages removal of every entry in the file, not just one key. SharedPreferences performs
         * clear before any puts on the same editor, whatever the call order.
         */
        override fun delete(): ObfuscatedPersonIdStoreEditor =
            this@SharedPreferencesObfuscatedPersonIdStore.metrics.event("delete") {
                editor.clear()
                this@SharedPreferencesObfuscatedPersonIdEditor
            }

        /**
         * Commits the staged changes in memory at once and writes them to disk asynchronously.
         * Without this call, saves and deletes are discarded.
         */
        override fun apply() {
            editor.apply()
        }
    }
}

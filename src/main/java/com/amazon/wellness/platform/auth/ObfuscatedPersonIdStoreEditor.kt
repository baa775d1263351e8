package com.amazon.wellness.platform.auth

/**
 * Changes are batched and take effect only on apply, so apply must be called after save or delete.
 */
public interface ObfuscatedPersonIdStoreEditor {
	/**
	 * Appends an obfuscated person id to the batch of updates in this editor.
	 * This will be saved in the data store on [apply].
	 *
	 * @param personIdKey the unique namespace key to store the [obfuscatedPersonId] in
	 * @param obfuscatedPersonId the obfuscated person id to be persisted
	 * @return the same editor instance
	 */
	public fun save(personIdKey: String, obfuscatedPersonId: String): ObfuscatedPersonIdStoreEditor

	/**
	 * Appends a delete operation to the batch of updates in this editor.
	 * This will delete data in the data store on [apply].
	 *
	 * @return the same editor instance
	 */
	public fun delete(): ObfuscatedPersonIdStoreEditor

	/**
	 * Commits all the edits made using this editor.
	 */
	public fun apply()
}

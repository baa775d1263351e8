package com.amazon.wellness.platform.auth

/**
 * An abstract data store to hold obfuscated person id.
 */
public interface ObfuscatedPersonIdStore {
	public fun edit(): ObfuscatedPersonIdStoreEditor

	public fun retrieve(personIdKey: String): String?
}

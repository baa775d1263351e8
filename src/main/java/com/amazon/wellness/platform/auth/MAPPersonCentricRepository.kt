package com.amazon.wellness.platform.auth

import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import java.io.IOException
import kotlinx.coroutines.sync.Mutex

internal class MAPPersonCentricRepository(
	private val mapAccountManager: MAPAccountManager,
	private val mapActorManager: MAPActorManager,
	private val obfuscatedPersonIdStore: SharedPreferencesObfuscatedPersonIdStore,
) : PersonCentricRepository {

	companion object {
		// This is the actor namespace that Axle uses
		const val AXLE_ACTOR_NAMESPACE = "com.amazon.wellness.auth.current.authenticated.actor"

		// Marker contained in every ObfuscatedPersonId
		const val OID_PERSON_ID_PREFIX = "amzn1.actor.person.oid."

		// Marker contained in every DirectedId
		const val DID_PERSON_ID_PREFIX = "amzn1.actor.person.did."

		// The key that is used to store the obfuscated actor id in SharedPreferences
		const val OBFUSCATED_ACTOR_ID_KEY = "OBFUSCATED_ACTOR_ID_KEY"
	}

	/**
	 * One lock for all public methods; without it a clear could interleave with a concurrent get
	 * or set on this instance.
	 */
	private val mutex: Mutex = Mutex()

	override suspend fun getCurrentPersonId(): String? = runIO(mutex) {
		try {
			obfuscatedPersonIdStore.retrieve(OBFUSCATED_ACTOR_ID_KEY)?.takeIf(::isObfuscatedPersonId)?.let {
				return@runIO it
			}
		} catch (e: Exception) {
			// A store failure ends the call here; the MAP fallback is not tried.
			throw IOException("Failed to get current personId from storage. message=${e.message}")
		}

		val bundle = mapActorManager.getActorForMapping(getAccountId(), AXLE_ACTOR_NAMESPACE)

		val resultCode = bundle.getInt("result_code")
		if (resultCode != 1) {
			throw IOException("Failed to get current personId from map. code=${resultCode}, message=${bundle.getString("error_message")}")
		}

		// A mapping holding a directed id yields null here rather than an error.
		return@runIO bundle.getString("actor_id")?.takeIf { isObfuscatedPersonId(it) }
	}

	@Deprecated("This function will be deprecated soon. Reach out to Halo Identity before using")
	override suspend fun setCurrentPersonId(id: String): Unit = runIO(mutex) {
		// Format is checked before the account lookup, so a bad id fails even when logged out.
		if (!isObfuscatedPersonId(id)) {
			throw InvalidPersonIdFormat("Invalid personId format used to set ObfuscatedPersonId. personId=$id")
		}

		val bundle = mapActorManager.setActorMapping(getAccountId(), id, AXLE_ACTOR_NAMESPACE)

		val resultCode = bundle.getInt("result_code")
		if (resultCode != 1) {
			throw IOException("Failed to set current personId. code=${resultCode}, message=${bundle.getString("error_message")}")
		}
	}

	override suspend fun getCurrentDirectedPersonId(): String? = runIO(mutex) {
		val bundle = mapActorManager.getActorForMapping(getAccountId(), AXLE_ACTOR_NAMESPACE)

		val resultCode = bundle.getInt("result_code")
		if (resultCode != 1) {
			throw IOException("Failed to get current directedId personId. code=${resultCode},message=${bundle.getString("error_message")}")
		}

		return@runIO bundle.getString("actor_id")?.takeIf { isDirectedIdPersonId(it) }
	}

	override suspend fun setCurrentDirectedPersonId(did: String) = runIO(mutex) {
		if (!isDirectedIdPersonId(did)) {
			throw InvalidPersonIdFormat("Invalid personId format used to set DirectedId PersonId. personId=$did")
		}

		val bundle = mapActorManager.setActorMapping(getAccountId(), did, AXLE_ACTOR_NAMESPACE)

		val resultCode = bundle.getInt("result_code")
		if (resultCode != 1) {
			throw IOException("Failed to set current DirectedId personId. code=${resultCode}, message=${bundle.getString("error_message")}")
		}
	}

	override suspend fun getCurrentObfuscatedPersonId(): String? = runIO(mutex) {
		try {
			// Returned as stored, without the marker check that getCurrentPersonId applies.
			obfuscatedPersonIdStore.retrieve(OBFUSCATED_ACTOR_ID_KEY)
		} catch (e: Exception) {
			throw IOException("Failed to get current obfuscated personId. message=${e.message}")
		}
	}

	override suspend fun setCurrentObfuscatedPersonId(oid: String) = runIO(mutex) {
		if (!isObfuscatedPersonId(oid)) {
			throw InvalidPersonIdFormat("Invalid personId format used to set ObfuscatedIdPersonId. personId=$oid")
		}

		try {
			obfuscatedPersonIdStore.edit().save(OBFUSCATED_ACTOR_ID_KEY, oid).apply()
		} catch (e: Exception) {
			throw IOException("Failed to set current obfuscated personId. message=${e.message}")
		}
	}

	override suspend fun clearCurrentPersonId() = runIO(mutex) {
		// The MAP mapping goes first: if it fails the cache is left intact, but a later cache
		// failure leaves the mapping already removed.
		val bundle = mapActorManager.removeActorMapping(getAccountId(), AXLE_ACTOR_NAMESPACE)

		val resultCode = bundle.getInt("result_code")
		if (resultCode != 1) {
			throw IOException("Failed to clear current personId. code=${resultCode}, message=${bundle.getString("error_message")}")
		}

		try {
			obfuscatedPersonIdStore.edit().delete().apply()
		} catch (e: Exception) {
			throw IOException("Failed to clear current personId from oid store. message=${e.message}")
		}
	}

	private fun getAccountId(): String {
		return mapAccountManager.account
			?: throw AccountNotLoggedInException("No account id available; account does not seem to be logged in.")
	}

	/**
	 * Substring match, so the marker may sit anywhere: "x.amzn1.actor.person.oid.7" passes.
	 */
	private fun isObfuscatedPersonId(personId: String): Boolean {
		return personId.contains(OID_PERSON_ID_PREFIX)
	}

	private fun isDirectedIdPersonId(personId: String): Boolean {
		return personId.contains(DID_PERSON_ID_PREFIX)
	}
}

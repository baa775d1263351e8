package com.amazon.wellness.platform.auth

/**
 * Repository holding the current personId; [MAPPersonCentricRepository] is the MAP-backed implementation.
 */
internal interface PersonCentricRepository {


    suspend fun getCurrentPersonId(): String?

    suspend fun setCurrentPersonId(id: String)


    /**
     * Gives the directed id from the actor mapping, or null when it holds another form.
     */
    suspend fun getCurrentDirectedPersonId(): String?

    suspend fun setCurrentDirectedPersonId(did: String)


    suspend fun getCurrentObfuscatedPersonId(): String?

    suspend fun setCurrentObfuscatedPersonId(oid: String)


    suspend fun clearCurrentPersonId()
}

package com.amazon.wellness.platform.weblab

/**
 * Weblab client that can be queried for treatments from suspending code.
 */
interface IAxleWeblab {

    /**
     * Retrieves a treatment for a given weblab and records trigger call
     * @param weblabName name of the weblab we want a treatment for
     * @return string representing treatment
     */
    suspend fun getTreatmentAndRecordTrigger(weblabName: String): String
}

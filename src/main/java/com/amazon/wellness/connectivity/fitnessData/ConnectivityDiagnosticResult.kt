package com.amazon.wellness.connectivity.fitnessData

import androidx.annotation.Keep

/** Result of a sync attempt */
sealed class ConnectivityDiagnosticResult {
    /** Sync completed successfully*/
    @Keep
    object Success : ConnectivityDiagnosticResult()

    /**
     * Sync failed.
     * @property code identifying the failure
     */
    @Keep
    class Failure(internal val code: String) : ConnectivityDiagnosticResult()

    /** Name of the result to publish as diagnostic */
    fun getResultName() = when (this) {
        is Success -> Success::class.java.simpleName
        is Failure -> Failure::class.java.simpleName + "." + this.code
    }
}

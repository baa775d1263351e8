package com.amazon.wellness.datapipeline

// Different functions in the interface can send different message types
sealed class SyncActivity {

  /**
   * Message sent with a response from the backend
   */
  data class SyncFinished(
    val milliTime: Long
  ) : SyncActivity()
}

/*
 * Forwards the algorithm library's logging calls to AxleLog, one method for each level.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.platform.logging.AxleLog

class AlgoLoggerAdapter: IAlgoLogger {
  override fun debug(tag: String, msg: String) {
    AxleLog.debug(tag, msg)
  }

  override fun error(tag: String, msg: String) {
    AxleLog.error(tag, msg)
  }

  override fun error(tag: String, msg: String, throwable: Throwable?) {
      // A null throwable falls back to the plain two-argument error.
      if (throwable != null) {
          AxleLog.error(tag, msg, throwable)
      } else {
          this.error(tag, msg)
      }
  }

  fun error(tag: String, msg: Map<String, Any>, throwable: Throwable?) {
      // Only the map's first entry is logged, as "key : value"; an empty map makes first() throw.
      val firstKey = msg.keys.first()
      this.error(tag, "$firstKey : ${msg[firstKey]}", throwable)
  }

  override fun info(tag: String, msg: String) {
    AxleLog.info(tag, msg)
  }

  override fun verbose(tag: String, msg: String) {
    AxleLog.verbose(tag, msg)
  }

  override fun warn(tag: String, msg: String) {
    AxleLog.warn(tag, msg)
  }
}

package com.amazon.tonesdk.orchestration

import com.amazon.tonesdk.jni.AudioCapsule

/** AudioProcessor is an abstract class that represents an audio processing module. */
abstract class AudioProcessor<SUBMIT_RESULT, FLUSH_RESULT> {
  /**
   * Captured once at construction, so the instance is bound to whichever thread called the
   * constructor, not the thread that later uses it.
   */
  private val originThread = Thread.currentThread()

  /**
   * Delegates to the implementation specific version of this method while performing safety checks.
   */
  fun submit(audioCapsule: AudioCapsule): SUBMIT_RESULT {
    verifyThread()
    return doSubmit(audioCapsule)
  }

  /**
   * Delegates to the implementation specific version of this method while performing safety checks.
   */
  fun flush(): FLUSH_RESULT {
    verifyThread()
    return doFlush()
  }

  /**
   * Delegates to the implementation specific version of this method while performing safety checks.
   */
  fun release() {
    verifyThread()
    doRelease()
  }


  // ------------ Implementation ------------

  private fun verifyThread() {
    // Every public entry point runs this check before delegating, so the do* methods only ever
    // execute on the creating thread.
    if (originThread != Thread.currentThread()) {
      throw IllegalThreadStateException(
        "Audio processor instance can only be manipulated from the thread it was created in"
      )
    }
  }

  /** Unsafe submit implementation to provide to the source audio capsule for processing. */
  protected abstract fun doSubmit(audioCapsule: AudioCapsule): SUBMIT_RESULT

  /** Unsafe flush implementation. */
  protected abstract fun doFlush(): FLUSH_RESULT

  /**
   * Reached only through release(), so it inherits the same thread check.
   */
  protected abstract fun doRelease()

  companion object
}

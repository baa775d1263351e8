package com.amazon.sentiment

/**
 * R is what each submit returns and F what flush returns; subclasses supply both.
 */
abstract class AudioProcessor<R, F> {

    protected abstract fun doSubmit(audioCapsule: AudioCapsule): R
    protected abstract fun doFlush(): F
    protected abstract fun doRelease()

    /**
     * Captured at construction, so every later call must come from the thread that built the
     * processor.
     */
    private val originThread = Thread.currentThread()

    /**
     * Submit an audio capsule for processing
     *
     * @param audioCapsule capsule containing the audio
     * @return see [R]
     */
    fun submit(audioCapsule: AudioCapsule): R {
        verifyThread()
        return doSubmit(audioCapsule)
    }

    /**
     * Flushes all the remaining audio
     *
     * @return see [F]
     */
    fun flush(): F {
        verifyThread()
        return doFlush()
    }

    /**
     * Releases any resources created by this handle
     */
    fun release() {
        verifyThread()
        doRelease()
    }

    /**
     * Throws IllegalThreadStateException when called from any thread other than the creating one.
     */
    private fun verifyThread() {
        if (originThread != Thread.currentThread()) {
            throw IllegalThreadStateException(
                "Audio processor instance can only be manipulated from the " +
                    "thread it was created in"
            )
        }
    }

    companion object
}

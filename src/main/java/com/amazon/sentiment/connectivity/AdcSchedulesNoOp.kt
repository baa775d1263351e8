package com.amazon.sentiment.connectivity

// Success callback that does nothing.
internal object AdcSchedulesNoOp : Function0<Unit> {
    override fun invoke() {}
}

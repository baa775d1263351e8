package com.amazon.wellness.aiw.nativeEvents;

/**
 * Native Event types.
 */
public enum EventType {
    /**
     * The string values are the JS event names; changing one breaks matching listeners in JS.
     */
    CallDisconnected("CallObserver:onCallDisconnected"),

    CallDialing("CallObserver:onCallDialing"),

    CallIncoming("CallObserver:onCallIncoming"),

    CallConnected("CallObserver:onCallConnected"),

    AudioInterruptStarted("AudioInterrupts:interruptStarted"),

    AudioInterruptEnded("AudioInterrupts:interruptEnded"),

    MirroringStarted("DisplayManager:mirroringStarted"),

    MirroringEnded("DisplayManager:mirroringEnded");

    private final String type;

    EventType(String eventType) {
        this.type = eventType;
    }

    // this is required for the string to be sent with the JSModule
    @Override public String toString() {
        return type;
    }
}

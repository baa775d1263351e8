package com.amazon.wellness.playback.utils

/**
 * Event Registry interface
 *
 * generic interface for event registry.
 *
 * To Build:
 *  sealed class ConcreteEventManifest : EventManifest {
 *    data class EventA(val eventAVal: String) : ConcreteEventManifest()
 *    data class EventB(val eventBVal: String) : ConcreteEventManifest()
 *  }
 *
 * val eventA: ConcreteEventManifest.EventA = ConcreteEventManifest.EventA("EventA")
 * val eventB: ConcreteEventManifest.EventB = ConcreteEventManifest.EventB("EventB")
 *
 * val listenerA = eventRegistryImplInstance.register {
 *    when(it)
 *      is ConcreteEventManifest.EventA -> {
 *      // ...
 *    }
 *      is ConcreteEventManifest.EventB -> {
 *      // ...
 *    }
 *  }
 *
 * eventRegistryImplInstance.emit(eventA)  -> triggers EventA listener
 * eventRegistryImplInstance.emit(eventB)  -> triggers EventB listener
 *
 */
interface EventRegistry<out ConcreteEventManifest : EventManifest>

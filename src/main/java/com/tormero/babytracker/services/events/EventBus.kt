/*
 * Keeps a list of listeners for each event name and, on publish, calls each listener in that list
 * in subscription order. Every method locks the same bus instance, so subscribing, unsubscribing
 * and publishing never interleave between threads.
 */
package com.tormero.babytracker.services.events

class EventBus private constructor() {
    private val listeners: MutableMap<String, MutableList<EventListener>> = HashMap()

    
    @Synchronized
    fun subscribe(eventListener: EventListener, vararg events: String) {
        for (event in events)
            subscribe(eventListener, event)
    }

    
    @Synchronized
    fun subscribe(eventListener: EventListener, event: String) {
        if (!listeners.containsKey(event)) {
            listeners[event] = ArrayList()
        }

        // The same listener added twice is called twice per event.
        listeners[event]!!.add(eventListener)
    }

    
    @Synchronized
    fun unsubscribe(eventListener: EventListener) {
        // Lists left empty stay in the map, so publish finds them and calls no one.
        for (list in listeners.values) {
            list.remove(eventListener)
        }
    }

    
    @Synchronized
    fun publish(event: String) {
        if (listeners.containsKey(event)) {
            for (listener in listeners[event]!!) {
                listener.onEvent(event)
            }
        }
    }

    companion object {
        private var instance: EventBus? = null

        fun getInstance(): EventBus {
            if (instance == null) {
                instance = EventBus()
            }

            return instance!!
        }
    }

}

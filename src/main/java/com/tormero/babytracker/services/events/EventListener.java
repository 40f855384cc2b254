package com.tormero.babytracker.services.events;

/*
 * Receives the events it subscribed to on the EventBus.
 */
public interface EventListener {
    /**
     * Called with the name of the fired event only, so a listener subscribed to several events
     * must read any data itself.
     */
    void onEvent(String eventName);
}

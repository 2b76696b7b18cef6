/*
 * Pairs an Event model with an integer action code for listeners.
 */
package com.dalterel.babydating.events;

import com.dalterel.babydating.models.Event;

public class EventEvent {

    public Event event;
    public int action;

    public EventEvent(Event event, int action) {
        this.event = event;
        this.action = action;
    }
}

/*
 * Event object that carries a single count value named total.
 */
package com.dalterel.babydating.events;

public class BadgeEvent {

    public int total;

    public BadgeEvent(int total) {
        this.total = total;
    }
}

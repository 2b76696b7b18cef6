/*
 * Pairs a Request model with an integer action code for listeners.
 */
package com.dalterel.babydating.events;

import com.dalterel.babydating.models.Request;

public class RequestEvent {

    public Request request;
    public int action;

    public RequestEvent(Request request, int action) {
        this.request = request;
        this.action = action;
    }
}

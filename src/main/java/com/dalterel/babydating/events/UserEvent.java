/*
 * Pairs a User model with an integer action code for listeners.
 */
package com.dalterel.babydating.events;

import com.dalterel.babydating.models.User;

public class UserEvent {

    public User user;
    public int action;

    public UserEvent(User user, int action) {
        this.user = user;
        this.action = action;
    }
}

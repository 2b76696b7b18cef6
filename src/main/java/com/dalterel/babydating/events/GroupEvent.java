/*
 * Pairs a Group model with an integer action code for listeners.
 */
package com.dalterel.babydating.events;

import com.dalterel.babydating.models.Group;

public class GroupEvent {

    public Group group;
    public int action;

    public GroupEvent(Group group, int action) {
        this.group = group;
        this.action = action;
    }
}

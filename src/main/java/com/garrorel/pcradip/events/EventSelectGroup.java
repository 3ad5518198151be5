/*
 * Event that carries one GroupItem in a final field, fixed at construction with no null check.
 */
package com.garrorel.pcradip.events;

import com.garrorel.pcradip.data.GroupItem;

public class EventSelectGroup {

    public EventSelectGroup(GroupItem item) {
        this.item = item;
    }

    public final GroupItem item;
}

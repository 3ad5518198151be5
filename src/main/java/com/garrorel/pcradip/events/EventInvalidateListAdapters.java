/*
 * Carries no data; DockModeFragment.updateAdapters posts it on the default EventBus.
 */
package com.garrorel.pcradip.events;

public class EventInvalidateListAdapters {

    public EventInvalidateListAdapters() {
    }
}

package com.garrorel.pcradip.events;

/**
 * Posted on the EventBus with no payload; this fragment posts it after favorite mode changes.
 */
public class EventInvalidateListAdapters {

    public EventInvalidateListAdapters() {
    }
}

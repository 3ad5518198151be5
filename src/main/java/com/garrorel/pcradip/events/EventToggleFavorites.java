/*
 * Carries no data, so an event of this type signals by its class alone.
 */
package com.garrorel.pcradip.events;

public class EventToggleFavorites {

    public EventToggleFavorites() {
    }
}

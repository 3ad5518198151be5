/*
 * Event that carries one RadioStation in a public, reassignable field; the constructor does no
 * null check.
 */
package com.garrorel.pcradip.events;

import com.garrorel.pcradip.data.RadioStation;

public class EventScrollToStation {

	public EventScrollToStation(RadioStation station) {
		this.station = station;
	}

	public RadioStation station;
}

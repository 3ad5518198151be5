/*
 * Event that carries one RadioStation in a public, reassignable field set by the constructor.
 */
package com.garrorel.pcradip.events;

import com.garrorel.pcradip.data.RadioStation;

public class EventSelectStation {

	public EventSelectStation(RadioStation station) {
		this.station = station;
	}

	public RadioStation station;
}

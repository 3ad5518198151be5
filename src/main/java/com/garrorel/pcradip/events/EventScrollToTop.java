/*
 * Event that carries one genre id as a plain int, copied in by the constructor.
 */
package com.garrorel.pcradip.events;

public class EventScrollToTop {

	public EventScrollToTop(int genreId) {
		this.genreId = genreId;
	}

	public int genreId;
}

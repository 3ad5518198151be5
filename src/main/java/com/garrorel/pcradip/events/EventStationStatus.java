/*
 * Pairs a RadioStation with a RadioService.PlaybackState in two public fields, so one event tells
 * which station is in which playback state; neither field is checked for null.
 */
package com.garrorel.pcradip.events;

import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.service.RadioService;

public class EventStationStatus {

	public EventStationStatus(RadioStation station, RadioService.PlaybackState playbackState) {
		this.station = station;
		this.playbackState = playbackState;
	}

    public RadioStation station;
    public RadioService.PlaybackState playbackState;
}

/*
 * Pairs a preset title with equalizer band values; the constructor replaces the default array
 * sized by Equalizer.BANDS with the given one.
 */
package com.garrorel.pcradio.data;

import audio.Equalizer;

public class EQPreset {
    public String title;
    public float[]preset = new float[Equalizer.BANDS];

    public EQPreset(String title, float [] preset) {
        this.title = title;
        this.preset = preset;
    }
}

/*
 * Pairs a title with a float array sized EQConfig.EQ_LINES; the constructor keeps the caller's
 * array without checking its length.
 */
package com.garrorel.pcradip.data;

import com.garrorel.basslib.player.config.EQConfig;

public class EQPreset {

    public String title;
    public float[] preset = new float[EQConfig.EQ_LINES];

    public EQPreset(String title, float[] preset) {
        this.title = title;
        this.preset = preset;
    }
}

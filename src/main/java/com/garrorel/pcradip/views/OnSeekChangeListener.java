/*
 * SpectrumView reports drag fractions, clamped to 0.01..1, through these two calls.
 */
package com.garrorel.pcradip.views;

public interface OnSeekChangeListener {

    void onSeekChanged(SpectrumView spectrumView, float fraction);
    void onSeekComplete(SpectrumView spectrumView, float fraction);
}

package com.garrorel.pcradip.views;

/**
 * Receives seek positions from SpectrumView as a fraction of its width.
 */
public interface OnSeekChangeListener {

    void onSeekChanged(SpectrumView spectrumView, float percent);
    void onSeekComplete(SpectrumView spectrumView, float percent);
}

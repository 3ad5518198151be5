/*
 * Keeps equalizer, compressor and volume settings and mirrors them onto BASS effects on one stream
 * handle. initEQ drops the effects from the previous handle, adds the volume effect and re-applies
 * the equalizer and compressor from the stored flags and values. Each setter stores its value
 * first and then applies it only if a handle and the matching effect exist. After release every
 * effect id and the handle are 0, so later changes are only stored until the next initEQ.
 */
package com.garrorel.basslib.player.config;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * The equalizer, compressor and volume on a stream: one peaking effect per band (gain in dB, shared
 * bandwidth in octaves), a compressor, and a volume effect at the end of the chain. Values set while
 * no stream is attached are kept and applied by initEQ.
 */
public class EQConfig {

    public static final int EQ_LINES = 10;
    /** Centre frequencies of the bands in Hz, an octave apart. */
    private static final float[] BANDS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private final float[] gains = new float[EQ_LINES];
    private float bandwidth = 1;
    private float volume = 1;
    private boolean useEqualizer;
    private boolean useCompressor;

    private int handle;
    private final int[] bandFx = new int[EQ_LINES];
    private int compressorFx;
    private int volumeFx;

    public synchronized void initEQ(int handle) {
        // Must come before the handle is replaced, because remove() detaches each effect from the
        // handle it was added to.
        release();
        this.handle = handle;
        // Priority 0 is the lowest used here, so in BASS this effect runs after the bands (2) and
        // the compressor (1).
        volumeFx = BASS.BASS_ChannelSetFX(handle, BASS_FX.BASS_FX_BFX_VOLUME, 0);
        applyVolume();
        applyEqualizer();
        applyCompressor();
    }

    public synchronized void release() {
        for (int i = 0; i < EQ_LINES; i++)
            bandFx[i] = remove(bandFx[i]);
        compressorFx = remove(compressorFx);
        volumeFx = remove(volumeFx);
        // A zero handle makes applyEqualizer and applyCompressor return early, so setters called
        // after release only store their values.
        handle = 0;
    }

    public synchronized void setUseEqualizer(boolean use) {
        useEqualizer = use;
        applyEqualizer();
    }

    public synchronized void setUseCompressor(boolean use) {
        useCompressor = use;
        applyCompressor();
    }

    public synchronized void updateEQBand(int band, float gain) {
        // The band index is not checked: anything outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException before any effect is touched.
        gains[band] = gain;
        // A no-op while the equalizer is off; the stored gain is sent when applyEqualizer next
        // creates the band.
        applyBand(band);
    }

    public synchronized void updateEQBandwidth(float octaves) {
        bandwidth = octaves;
        // The bandwidth is shared by all bands, so every band that exists is sent again.
        for (int i = 0; i < EQ_LINES; i++)
            applyBand(i);
    }

    public synchronized void updateEQVolume(float value) {
        volume = value;
        applyVolume();
    }

    private int remove(int fx) {
        if (fx != 0)
            BASS.BASS_ChannelRemoveFX(handle, fx);
        return 0;
    }

    private void applyEqualizer() {
        if (handle == 0)
            return;
        for (int i = 0; i < EQ_LINES; i++) {
            // Turning the equalizer off removes the band effects but keeps the gains.
            if (!useEqualizer) {
                bandFx[i] = remove(bandFx[i]);
            } else {
                // A band is created only when its slot is empty, so switching on twice adds no
                // duplicates.
                if (bandFx[i] == 0)
                    bandFx[i] = BASS.BASS_ChannelSetFX(handle, BASS_FX.BASS_FX_BFX_PEAKEQ, 2);
                applyBand(i);
            }
        }
    }

    private void applyBand(int band) {
        if (bandFx[band] == 0)
            return;
        BASS_FX.BASS_BFX_PEAKEQ p = new BASS_FX.BASS_BFX_PEAKEQ();
        p.fCenter = BANDS[band];
        p.fBandwidth = bandwidth;
        p.fGain = gains[band];
        BASS.BASS_FXSetParameters(bandFx[band], p);
    }

    private void applyCompressor() {
        if (handle == 0)
            return;
        if (!useCompressor) {
            compressorFx = remove(compressorFx);
        } else if (compressorFx == 0) {
            compressorFx = BASS.BASS_ChannelSetFX(handle, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 1);
            BASS_FX.BASS_BFX_COMPRESSOR2 p = new BASS_FX.BASS_BFX_COMPRESSOR2();
            p.fGain = 5;
            p.fThreshold = -15;
            p.fRatio = 3;
            p.fAttack = 20;
            p.fRelease = 200;
            BASS.BASS_FXSetParameters(compressorFx, p);
        }
    }

    private void applyVolume() {
        // Before initEQ the effect id is 0, so the value is only stored.
        if (volumeFx == 0)
            return;
        BASS_FX.BASS_BFX_VOLUME p = new BASS_FX.BASS_BFX_VOLUME();
        p.fVolume = volume;
        BASS.BASS_FXSetParameters(volumeFx, p);
    }
}

package com.garrorel.basslib.player.config;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * The preamp: a volume effect at the head of the stream's effect chain. Its value (0 to 1) raises
 * the level by up to MAX_DB; it is on only while the equalizer is on.
 */
public class PreampConfig {

    private static final float MAX_DB = 12;

    private float preamp;
    private boolean usePreamp;
    private int handle;
    private int fx;

    public synchronized void initPreamp(int handle) {
        // Must run before the handle is replaced, since the old effect belongs to the old handle.
        release();
        this.handle = handle;
        apply();
    }

    public synchronized void release() {
        if (fx != 0)
            BASS.BASS_ChannelRemoveFX(handle, fx);
        fx = 0;
        handle = 0;
    }

    public synchronized void updatePreAmp(float value) {
        preamp = value;
        apply();
    }

    public synchronized void setUsePreamp(boolean use) {
        usePreamp = use;
        apply();
    }

    private void apply() {
        if (handle == 0)
            return;
        if (!usePreamp) {
            if (fx != 0)
                BASS.BASS_ChannelRemoveFX(handle, fx);
            fx = 0;
            return;
        }
        if (fx == 0)
            fx = BASS.BASS_ChannelSetFX(handle, BASS_FX.BASS_FX_BFX_VOLUME, 3);
        BASS_FX.BASS_BFX_VOLUME p = new BASS_FX.BASS_BFX_VOLUME();
        // dB to linear gain: 0 gives 1.0, 0.5 gives 10^0.3 ≈ 2.0 (+6 dB), 1 gives 10^0.6 ≈ 4.0
        // (+12 dB).
        p.fVolume = (float) Math.pow(10, MAX_DB * preamp / 20);
        BASS.BASS_FXSetParameters(fx, p);
    }
}

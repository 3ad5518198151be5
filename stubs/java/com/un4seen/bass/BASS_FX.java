// Stand-in for the BASS_FX effects add-on (native, not served): its version, the effect types the app
// sets on a stream with BASS.BASS_ChannelSetFX, and their parameter classes, which BASS keeps per
// effect handle (BASS_FXSetParameters / BASS_FXGetParameters). Like BASS, it processes no sound.
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_BFX_VOLUME = 0x10000, BASS_FX_BFX_PEAKEQ = 0x10001, BASS_FX_BFX_COMPRESSOR2 = 0x10002;

    /**
     * Always gives this fixed value; the real call reports the loaded library's version.
     */
    public static int BASS_FX_GetVersion() {
        return 0x02040000;
    }

    /** Volume as a factor: 1 leaves the level as it is. */
    public static class BASS_BFX_VOLUME {
        public float fVolume = 1;
    }

    /** One peaking band: centre in Hz, bandwidth in octaves, gain in dB. */
    public static class BASS_BFX_PEAKEQ {
        public float fCenter, fBandwidth, fGain;
    }

    /** Output gain and threshold in dB, ratio, attack and release in ms. */
    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain, fThreshold, fRatio, fAttack, fRelease;
    }
}

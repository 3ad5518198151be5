package com.garrorel.basslib.player.config;

/**
 * BASS settings for one player: the network user agent, buffer sizes in ms, the output rate, how long
 * (ms) an empty buffer may last before the stream counts as stuck, and whether to decode to float.
 */
public class BASSConfig {

    public String netAgent;
    public int devBuffer;
    public int netBuffer;
    public int freq;
    public int stuckBufferTimeout;
    public boolean floatPoint;
    /**
     * Not set by the constructor, so it stays 500 unless assigned afterwards.
     */
    public int playBuffer = 500;

    /**
     * Sizes and timeout are stored as given, without range checks.
     */
    public BASSConfig(String netAgent, int devBuffer, int netBuffer, int freq, int stuckBufferTimeout, boolean floatPoint) {
        this.netAgent = netAgent;
        this.devBuffer = devBuffer;
        this.netBuffer = netBuffer;
        this.freq = freq;
        this.stuckBufferTimeout = stuckBufferTimeout;
        this.floatPoint = floatPoint;
    }
}

/*
 * Draws an audio spectrum of a BASS channel as 30 bars with falling peak markers, and also acts as
 * a touch seek bar. Each onDraw pulls FFT magnitudes for the handle given to setChannel, maps
 * every bar to a log-spaced frequency and draws it. It then calls postInvalidate, so frames keep
 * coming while isStopped is false. Touches become a fraction for the OnSeekChangeListener, and
 * while a touch is held the bars are replaced by a ramp up to the touched bar.
 */
package com.garrorel.pcradip.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrorel.pcradip.R;
import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class SpectrumView extends View {

    private final int bands = 30;
    int bgColor;
    int barsColor;
    int peaksColor;
    Paint barsPaint;
    Paint peaksPaint;
    Paint textPaint;
    int[] barsPeaks = new int[bands];
    float[] barsPeaksSpeeds = new float[bands];
    int handle;
    ByteBuffer bbuf;
    float[] fft;
    int bufferSize;
    long frameTime;
    private int width;
    private int height;
    private boolean isStopped = false;
    private boolean inTouch = false;
    private OnSeekChangeListener onSeekChangeListener = null;
    private float lastSeekValue = 0.0f;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private int getFreqIdx(int bufSize, int freq, int sampleRate) {
        // Uses bufSize*freq/sampleRate, so with 4096 and 48000 a frequency of 1000 Hz gives bin
        // 85.
        return (int) ((float) (bufSize * freq) / sampleRate);
    }

    public static int mixTwoColors(int color1, int color2, float amount) {
        // mix the color
        int a1 = (color1 >> 24) & 0xff;
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;
        int a2 = (color2 >> 24) & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;
        // Each channel is a weighted average with amount weighting color1; opaque blue mixed with
        // opaque black at 0.5 gives blue 127.
        int a = (int) ((a1 * amount) + (a2 * (1.0f - amount))) & 0xff;
        int r = (int) ((r1 * amount) + (r2 * (1.0f - amount))) & 0xff;
        int g = (int) ((g1 * amount) + (g2 * (1.0f - amount))) & 0xff;
        int b = (int) ((b1 * amount) + (b2 * (1.0f - amount))) & 0xff;

        return a << 24 | r << 16 | g << 8 | b;
    }

    public void init(Context context) {
        barsColor = getResources().getColor(R.color.channel_playing);
        bgColor = getResources().getColor(R.color.background);
        peaksColor = Color.argb(255, 255, 0, 0);

        this.bufferSize = 2048;
        // Four bytes per float hold the 2048 values BASS returns for a 4096-sample FFT.
        bbuf = ByteBuffer.allocateDirect(bufferSize * 4);
        bbuf.order(null);
        fft = new float[bufferSize];
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        barsPaint = new Paint();
        barsPaint.setColor(mixTwoColors(barsColor, bgColor, 0.5f));
        peaksPaint = new Paint();
        peaksPaint.setColor(mixTwoColors(peaksColor, bgColor, 0.5f));
        isStopped = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x;

        if (BASS.BASS_ChannelGetData(handle, bbuf, BASS.BASS_DATA_FFT4096) != -1) { // Get FFT data
            FloatBuffer bufBeat = bbuf.asFloatBuffer();
            bufBeat.get(fft);
        } else {
            // When BASS reports failure, the spectrum is zeroed instead of reusing the previous
            // frame.
            java.util.Arrays.fill(fft, 0f);
        }

        int curBand = 0;
        if (inTouch) {
            // A fraction of 0.5 gives round(14.5) = 15, so bars 0 through 15 form the ramp.
            curBand = Math.round(lastSeekValue * (bands - 1));
        }

        int barWidth = (int) (width / (float) bands);
        for (x = 0; x < bands; x++) {
            float spNew = 0;
            int bandLen = 0;

            {
                int freqIdx = getFreqIdx(4096, getBand(x), 48000);
                // Higher bands cover more bins, and the bar takes the maximum over about freq/64
                // bins centered on freqIdx; for the top band this is bins 1271 to 1525, inside the
                // 2048-entry array.
                int arrLen = getBand(x) / 64;
                if (arrLen > 2) {
                    spNew = 0;
                    for (int i = -arrLen / 2; i <= arrLen / 2; i++) {
                        if (spNew < fft[freqIdx + i]) spNew = fft[freqIdx + i];
                    }
                } else {
                    spNew = fft[freqIdx];
                }

                // scale it (sqrt to make low values more visible)
                bandLen = (int) (Math.sqrt(spNew) * 3 * (height / 2));
                // height/2 is integer division, so with height 200 a magnitude of 0.01 gives sqrt
                // 0.1 × 3 × 100 = 30 px; larger values are capped at height.
                if (bandLen > height) bandLen = height;

                if (inTouch) {
                    if (x <= curBand) {
                        // The ramp height grows linearly with the bar index as height*x/30 and
                        // ignores the audio.
                        bandLen = (int) ((height) * ((float) x / bands));
                    } else {
                        bandLen = 0;
                    }
                }

                // Each bar spans 90% of its slot, which leaves a gap between bars.
                canvas.drawRect(0 + x * barWidth, height - bandLen, x * barWidth + barWidth * 0.9f, height, barsPaint);
                if (bandLen >= height * 0.95f) {
                    // A bar that reaches 95% of the height gets its part above the 5% line painted
                    // in the peak color.
                    canvas.drawRect(0 + x * barWidth, height - bandLen, x * barWidth + barWidth * 0.9f, height * 0.05f, peaksPaint);
                }
            }

            // A taller bar lifts the held peak and resets its fall speed; otherwise a marker 1% of
            // the height tall is drawn at the held peak.
            if (bandLen > barsPeaks[x]) {
                barsPeaks[x] = bandLen;
                barsPeaksSpeeds[x] = 0;
            } else {
                if (barsPeaks[x] >= height * 0.95f) {
                    canvas.drawRect(0 + x * barWidth, height - barsPeaks[x], x * barWidth + barWidth * 0.9f, height - barsPeaks[x] + height * 0.01f, peaksPaint);
                } else {
                    canvas.drawRect(0 + x * barWidth, height - barsPeaks[x], x * barWidth + barWidth * 0.9f, height - barsPeaks[x] + height * 0.01f, barsPaint);
                }

            }

            // The fall speed grows by elapsed milliseconds / 50 each frame, so the drop
            // accelerates; at 16 ms per frame it adds 0.32 px each frame. On the first frame
            // frameTime is 0, so the peaks drop straight to the 1% floor.
            barsPeaksSpeeds[x] += (System.currentTimeMillis() - frameTime) / 50.0f;
            barsPeaks[x] = (int) Math.max(barsPeaks[x] - barsPeaksSpeeds[x], height * 0.01f);
        }
        frameTime = System.currentTimeMillis();

        if (!isStopped) postInvalidate();
    }

    private int getBand(int i) {
        // 0.31034482 × 29 is about 9, so the bands run from 2^5 = 32 for bar 0 up to about 2^14 =
        // 16384 for bar 29.
        return (int) Math.pow(2, i * 0.31034482f + 5.0f);
    }

    public void setBarsColor(int barsColor) {
        barsPaint.setColor(barsColor);
        this.barsColor = barsColor;
    }

    public void setChannel(int handle) {
        this.handle = handle;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener aOnSeekChangeListener) {
        onSeekChangeListener = aOnSeekChangeListener;
    }

    public void stop() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches are not consumed and the view does not act as a seek
        // control.
        if (onSeekChangeListener == null) return false;
        int action = event.getAction();
        lastSeekValue = event.getX() / getWidth();
        // A touch at the left edge reports 0.01, and positions past the right edge report 1.
        lastSeekValue = Math.max(0.01f, lastSeekValue);
        lastSeekValue = Math.min(1.0f, lastSeekValue);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Down only starts the ramp display; the listener hears about moves and about the
                // end, whether by lift or by cancel.
                inTouch = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                onSeekChangeListener.onSeekChanged(this, lastSeekValue);
                break;
            case MotionEvent.ACTION_UP: {
                inTouch = false;
                onSeekChangeListener.onSeekComplete(this, lastSeekValue);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                inTouch = false;
                onSeekChangeListener.onSeekComplete(this, lastSeekValue);
                break;
            }
        }
        // Redraws at once so the ramp follows the finger and disappears on release.
        invalidate();
        return true;
    }

    public void setPeaksColor(int peaksColor_) {
        peaksPaint.setColor(peaksColor_);
        peaksColor = peaksColor_;
    }
}

/*
 * Tints a seek bar's track and thumb with the theme's accent color. Each constructor chains to the
 * superclass and then runs applyTheme, which reads colorAccent and passes it to setSeekBarColor.
 * That method builds one SRC_IN filter and applies it to the progress drawable and to the thumb
 * recorded by setThumb, so a thumb must already be recorded when it runs.
 */
package com.garrorel.pcradip.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.garrorel.pcradip.R;

public class SeekBarCompat extends AppCompatSeekBar {

    private int seekBarColor;
    /**
     * Has no initializer, so a drawable stored by setThumb while the superclass constructor runs
     * is kept.
     */
    private Drawable thumb;

    public SeekBarCompat(@NonNull Context context) {
        super(context);

        applyTheme();
    }

    public SeekBarCompat(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTheme();
    }

    public SeekBarCompat(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTheme();
    }

    public SeekBarCompat(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        applyTheme();
    }

    private void applyTheme() {
        TypedArray themeColor = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color = themeColor.getColor(0, 0);
        themeColor.recycle();
        // Zero is the fallback when the theme lacks colorAccent, and in that case the default tint
        // is left untouched.
        if (color != 0) {
            setSeekBarColor(color);
        }
    }

    public final int getSeekBarColor() {
        return seekBarColor;
    }

    public final Drawable getThumbDrawable() {
        return thumb;
    }

    public final void setSeekBarColor(int seekBarColor_) {
        seekBarColor = seekBarColor_;
        // SRC_IN keeps each drawable's alpha shape and replaces its color with the chosen one.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(seekBarColor_, PorterDuff.Mode.SRC_IN);
        getProgressDrawable().setColorFilter(filter);
        getThumbDrawable().setColorFilter(filter);
    }

    @Override
    public final void setThumb(@Nullable Drawable drawable) {
        super.setThumb(drawable);
        thumb = drawable;
    }
}

/*
 * Universal Image Loader displayer that shows each loaded bitmap as a rounded, outlined image.
 * display accepts only ImageViewAware targets and wraps the bitmap in a RoundedDrawable built with
 * the stroke color and size. The drawable crops the centered square of the bitmap and maps it onto
 * its bounds whenever they change. It then paints the image and an outline as rounded rectangles.
 */
package com.garrorel.pcradip.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class StationImageDisplayer implements BitmapDisplayer {

    protected final float strokeSize;
    protected final int strokeColor;

    public StationImageDisplayer(int strokeColor, float strokeSize) {
        this.strokeColor = strokeColor;
        this.strokeSize = strokeSize;
    }

    @Override
    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
        // Any other ImageAware kind is refused with IllegalArgumentException instead of being
        // displayed.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // strokeSize is passed as the drawable's corner radius, which the drawable also uses as
        // the outline width.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, strokeColor, strokeSize));
    }

    public static class RoundedDrawable extends Drawable {

        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;
        protected final BitmapShader bitmapShader;
        protected final Paint bitmapPaint;
        protected final Paint circlePaint;
        int baseSize;
        float cornerRadius;
        float strokeWidth;

        public RoundedDrawable(Bitmap bitmap, int strokeColor, float cornerRadius_) {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // baseSize is the shorter side, so a 200x100 bitmap gives 100 and mBitmapRect becomes
            // (50, 0, 150, 100), the centered square; the offsets use integer division.
            baseSize = width > height ? height : width;
            cornerRadius = cornerRadius_;
            mBitmapRect = new RectF((width - baseSize) / 2, (height - baseSize) / 2, (width - baseSize) / 2 + baseSize, (height - baseSize) / 2 + baseSize);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
            bitmapPaint.setShader(bitmapShader);

            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setFilterBitmap(true);
            circlePaint.setDither(true);
            circlePaint.setStrokeWidth(cornerRadius_);
            circlePaint.setColor(strokeColor);
            strokeWidth = cornerRadius_;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            circlePaint.setStyle(Paint.Style.FILL);
            // The bitmap fills the rounded rectangle through the shader; mRect stays empty until
            // onBoundsChange, so nothing is drawn before bounds are set.
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, bitmapPaint);
            circlePaint.setStyle(Paint.Style.STROKE);
            // The outline's vertical radius is cut by 40% of the stroke width, so a size of 10
            // draws corners with radii 10 and 6.
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius - strokeWidth * 0.4f, circlePaint);
        }

        @Override
        public int getOpacity() {
            // The rounded corners leave transparent pixels, so the drawable reports itself as
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the color filter reach only the image paint; the outline keeps its own
            // color.
            bitmapPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            bitmapPaint.setColorFilter(cf);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(0, 0, bounds.width(), bounds.height());
            Matrix shaderMatrix = new Matrix();
            // FILL scales the square crop to the whole bounds and stretches it when the bounds are
            // not square.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }
    }

}

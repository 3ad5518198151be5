// Stand-in for the tooltip library (not served): shows a text bubble, a TextView added to the
// activity's content FrameLayout (android.R.id.content), beside an anchor view on the given side,
// after a delay, fading in. It goes after its timeout, on a touch its close policy allows, or by
// remove(context, id). One tooltip per id.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class Tooltip {
    /** The side of the anchor the bubble goes on; CENTER puts it over the anchor. */
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<Integer, TooltipView> SHOWN = new HashMap<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Removes the tooltip with this id, whether it is still waiting for its delay or showing. */
    public static void remove(Context context, int id) {
        TooltipView view = SHOWN.get(id);
        if (view != null) {
            view.remove();
        }
    }

    /** What a touch inside or outside the bubble does: close it, and whether it is consumed. */
    public static final class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.CENTER;
        ClosePolicy closePolicy = new ClosePolicy();
        long timeout, showDelay, fadeDuration;
        CharSequence text;
        boolean arrow, overlay;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** A timeout of 0 or less keeps the tooltip until a touch or remove(). */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Draws an arrow on the bubble's side facing the anchor (not for CENTER). */
        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder showDelay(long millis) {
            this.showDelay = millis;
            return this;
        }

        public Builder fadeDuration(long millis) {
            this.fadeDuration = millis;
            return this;
        }

        /** Marks the anchor's centre with a translucent dot while the tooltip shows. */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /** A TextView style (text, padding, background) for the bubble. */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            if (anchor == null) {
                throw new IllegalStateException("Tooltip " + id + " has no anchor");
            }
            return this;
        }
    }

    public static final class TooltipView extends TextView {
        private final Builder builder;
        private final Drawable bubble;
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrowPath = new Path();
        private final int arrowSize;
        private final Runnable attachNow = this::attach;
        private final Runnable removeNow = this::remove;
        private ViewGroup content;
        private View catcher, dot;

        TooltipView(Context context, Builder builder) {
            super(context, null, 0, builder.styleId);
            this.builder = builder;
            setText(builder.text);
            bubble = getBackground() != null ? getBackground() : new ColorDrawable(0xE0303030);
            arrowSize = builder.arrow && builder.gravity != Gravity.CENTER
                    ? Math.round(8 * getResources().getDisplayMetrics().density) : 0;
            if (arrowSize > 0) {
                // The bubble is drawn in onDraw, leaving a strip for the arrow on the anchor's side.
                setBackground(null);
                arrowPaint.setColor(bubble instanceof ColorDrawable ? ((ColorDrawable) bubble).getColor() : Color.DKGRAY);
                setPadding(getPaddingLeft() + (builder.gravity == Gravity.RIGHT ? arrowSize : 0),
                        getPaddingTop() + (builder.gravity == Gravity.BOTTOM ? arrowSize : 0),
                        getPaddingRight() + (builder.gravity == Gravity.LEFT ? arrowSize : 0),
                        getPaddingBottom() + (builder.gravity == Gravity.TOP ? arrowSize : 0));
            } else {
                setBackground(bubble);
            }
            setOnTouchListener((v, event) -> onTouch(event, builder.closePolicy.insideClose, builder.closePolicy.insideConsume));
        }

        /** Shows the tooltip after its delay, replacing any other tooltip with the same id. */
        public void show() {
            TooltipView old = SHOWN.put(builder.id, this);
            if (old != null && old != this) {
                old.remove();
            }
            HANDLER.postDelayed(attachNow, builder.showDelay);
        }

        private void attach() {
            Activity activity = activityOf(getContext());
            content = activity == null ? null : activity.findViewById(android.R.id.content);
            // An anchor that is gone from the screen by now gets no tooltip.
            if (content == null || !builder.anchor.isShown()) {
                remove();
                return;
            }
            int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (builder.closePolicy.outsideClose || builder.closePolicy.outsideConsume) {
                // Sees every touch outside the bubble; unconsumed ones go on to the views below.
                catcher = new View(getContext());
                catcher.setOnTouchListener((v, event) -> onTouch(event, builder.closePolicy.outsideClose, builder.closePolicy.outsideConsume));
                content.addView(catcher, new FrameLayout.LayoutParams(match, match));
            }
            if (builder.overlay) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(0x66FFFFFF);
                dot = new View(getContext());
                dot.setBackground(circle);
                int size = Math.round(24 * getResources().getDisplayMetrics().density);
                content.addView(dot, new FrameLayout.LayoutParams(size, size));
            }
            content.addView(this, new FrameLayout.LayoutParams(wrap, wrap));
            setAlpha(0f);
            animate().alpha(1f).setDuration(builder.fadeDuration);
            if (builder.timeout > 0) {
                HANDLER.postDelayed(removeNow, builder.timeout);
            }
        }

        private boolean onTouch(MotionEvent event, boolean close, boolean consume) {
            if (close && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                HANDLER.post(removeNow);
            }
            return consume;
        }

        private void remove() {
            HANDLER.removeCallbacks(attachNow);
            HANDLER.removeCallbacks(removeNow);
            if (SHOWN.get(builder.id) == this) {
                SHOWN.remove(builder.id);
            }
            animate().cancel();
            for (View v : new View[]{catcher, dot, this}) {
                if (v != null && v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            place();
        }

        /** Puts the bubble (and the dot) by the anchor, kept inside the content view. */
        private void place() {
            int[] anchorXY = new int[2], contentXY = new int[2];
            builder.anchor.getLocationInWindow(anchorXY);
            content.getLocationInWindow(contentXY);
            int left = anchorXY[0] - contentXY[0], top = anchorXY[1] - contentXY[1], aw = builder.anchor.getWidth(), ah = builder.anchor.getHeight();
            int w = getWidth(), h = getHeight();
            float x = left + (aw - w) / 2f, y = top + (ah - h) / 2f;
            switch (builder.gravity) {
                case LEFT: x = left - w; break;
                case RIGHT: x = left + aw; break;
                case TOP: y = top - h; break;
                case BOTTOM: y = top + ah; break;
                default: break;
            }
            setX(Math.max(0, Math.min(x, content.getWidth() - w)));
            setY(Math.max(0, Math.min(y, content.getHeight() - h)));
            if (dot != null) {
                int size = dot.getLayoutParams().width;
                dot.setX(left + (aw - size) / 2f);
                dot.setY(top + (ah - size) / 2f);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (arrowSize > 0) {
                int w = getWidth(), h = getHeight(), s = arrowSize;
                arrowPath.reset();
                switch (builder.gravity) {
                    case TOP: // anchor below: arrow on the bottom edge, pointing down
                        bubble.setBounds(0, 0, w, h - s);
                        arrowPath.moveTo(w / 2f - s, h - s);
                        arrowPath.lineTo(w / 2f + s, h - s);
                        arrowPath.lineTo(w / 2f, h);
                        break;
                    case BOTTOM:
                        bubble.setBounds(0, s, w, h);
                        arrowPath.moveTo(w / 2f - s, s);
                        arrowPath.lineTo(w / 2f + s, s);
                        arrowPath.lineTo(w / 2f, 0);
                        break;
                    case LEFT: // anchor to the right: arrow on the right edge
                        bubble.setBounds(0, 0, w - s, h);
                        arrowPath.moveTo(w - s, h / 2f - s);
                        arrowPath.lineTo(w - s, h / 2f + s);
                        arrowPath.lineTo(w, h / 2f);
                        break;
                    default: // RIGHT
                        bubble.setBounds(s, 0, w, h);
                        arrowPath.moveTo(s, h / 2f - s);
                        arrowPath.lineTo(s, h / 2f + s);
                        arrowPath.lineTo(0, h / 2f);
                        break;
                }
                arrowPath.close();
                bubble.draw(canvas);
                canvas.drawPath(arrowPath, arrowPaint);
            }
            super.onDraw(canvas);
        }

        private static Activity activityOf(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}

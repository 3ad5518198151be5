// Stand-in for the carousel layout manager library (not served): a horizontal
// RecyclerView.LayoutManager that puts the items in a row of equal slots, the item at the
// (fractional) scroll position in the middle, optionally wrapping round (circle layout). It tells
// selection listeners when a user scroll settles on a new centre item.
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int HORIZONTAL = 0;
    public static final int INVALID_POSITION = -1;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /** Called for each child after layout with its distance from the centre, in items. */
    public interface PostLayoutListener {
        void onLayoutChild(View child, float itemsFromCenter);
    }

    private final boolean circleLayout;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 3;
    private float scrollPosition; // adapter position (fractional) at the centre
    private int itemWidth;
    private boolean userScroll;
    private int centerAtDragStart = INVALID_POSITION;

    /** Only HORIZONTAL is laid out. */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // The orientation argument is never read, so every carousel here lays out in a row, unlike
        // the library, which can also lay out vertically.
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    /** The centre item and (count - 1) / 2 on each side are laid out. */
    public void setMaxVisibleItems(int count) {
        maxVisibleItems = count;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public int getCenterItemPosition() {
        int count = getItemCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        int center = Math.round(scrollPosition);
        return circleLayout ? Math.floorMod(center, count) : Math.max(0, Math.min(center, count - 1));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return getCenterX() - (getDecoratedLeft(view) + getDecoratedRight(view)) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int count = getItemCount();
        if (count == 0) {
            return null;
        }
        float diff = targetPosition - scrollPosition;
        if (circleLayout) {
            // The shorter way round.
            diff = ((diff % count) + count) % count;
            if (diff > count / 2f) {
                diff -= count;
            }
        }
        return new PointF(Math.signum(diff), 0);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        scrollPosition = circleLayout ? ((scrollPosition % count) + count) % count
                : Math.max(0, Math.min(scrollPosition, count - 1));
        fill(recycler, count);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (getChildCount() == 0 || itemWidth == 0 || count == 0) {
            return 0;
        }
        float target = scrollPosition + dx / (float) itemWidth;
        if (circleLayout) {
            scrollPosition = ((target % count) + count) % count;
        } else {
            scrollPosition = Math.max(0, Math.min(target, count - 1));
            if (scrollPosition != target) {
                dx -= Math.round((target - scrollPosition) * itemWidth);
            }
        }
        fill(recycler, count);
        return dx;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING && !userScroll) {
            userScroll = true;
            centerAtDragStart = getCenterItemPosition();
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && userScroll) {
            // A drag or fling has ended; the nearest item is the one snapped to the centre.
            userScroll = false;
            int center = getCenterItemPosition();
            if (center != centerAtDragStart) {
                for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                    listener.onCenterItemChanged(center);
                }
            }
        }
    }

    /** Pixels to scroll by to bring the nearest item exactly to the centre. */
    int getOffsetToCenter() {
        return Math.round((Math.round(scrollPosition) - scrollPosition) * itemWidth);
    }

    private int getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int half = Math.max(0, (maxVisibleItems - 1) / 2);
        int first = (int) Math.floor(scrollPosition) - half, last = (int) Math.ceil(scrollPosition) + half;
        if (circleLayout && last - first + 1 > count) {
            // Each adapter position appears once.
            first = Math.round(scrollPosition) - (count - 1) / 2;
            last = first + count - 1;
        }
        List<View> views = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        int width = 0;
        for (int i = first; i <= last; i++) {
            if (!circleLayout && (i < 0 || i >= count)) {
                continue;
            }
            View view = recycler.getViewForPosition(circleLayout ? Math.floorMod(i, count) : i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            width = Math.max(width, getDecoratedMeasuredWidth(view));
            views.add(view);
            slots.add(i);
        }
        // Items of no width yet (nothing loaded) share the space between the visible slots.
        itemWidth = width > 0 ? width : Math.max(1, getWidth() / Math.max(1, maxVisibleItems));
        int centerX = getCenterX();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int k = 0; k < views.size(); k++) {
            View view = views.get(k);
            float fromCenter = slots.get(k) - scrollPosition;
            int w = getDecoratedMeasuredWidth(view), h = getDecoratedMeasuredHeight(view);
            int left = centerX + Math.round(fromCenter * itemWidth) - w / 2, top = centerY - h / 2;
            layoutDecorated(view, left, top, left + w, top + h);
            if (postLayoutListener != null) {
                postLayoutListener.onLayoutChild(view, fromCenter);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}

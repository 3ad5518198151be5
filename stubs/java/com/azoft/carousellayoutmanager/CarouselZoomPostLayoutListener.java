// Stand-in for the carousel layout manager library's zoom listener (not served): scales each item
// down by its distance from the centre, the centre item at full size.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void onLayoutChild(View child, float itemsFromCenter) {
        float scale = 1f / (1f + 0.4f * Math.abs(itemsFromCenter));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}

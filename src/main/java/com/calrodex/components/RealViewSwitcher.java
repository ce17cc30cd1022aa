package com.calrodex.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Lays its children side by side, one page wide each, and shows the page asked for.
 */
public class RealViewSwitcher extends ViewGroup {
    private int currentScreen;

    public RealViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured at exactly this view's size, so each page is one screen wide.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans x from i * width to (i + 1) * width. With width 720, page 2 spans 1440
            // to 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Reapplies the current page after every layout, so a change in width keeps the scroll on
        // a page boundary.
        scrollTo(currentScreen * width, 0);
    }

    public void snapToScreen(int whichScreen) {
        currentScreen = whichScreen;
        // Before the first layout getWidth() is 0 and the scroll lands at 0. onLayout then
        // corrects it from currentScreen.
        scrollTo(whichScreen * getWidth(), 0);
    }
}

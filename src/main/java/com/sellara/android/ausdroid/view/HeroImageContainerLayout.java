/*
 * Lays children out as a normal linear layout but swaps the drawing order of the first and last
 * children, so the first child is drawn on top of the rest.
 */
package com.sellara.android.ausdroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout which draws its first child last and its last child first
 */
public class HeroImageContainerLayout extends LinearLayout {

    public HeroImageContainerLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public HeroImageContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public HeroImageContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With three children, drawing steps 0, 1 and 2 map to children 2, 1 and 0. With one
        // child, step 0 returns 0, so nothing changes.
        if (i == 0) {
            return childCount - 1;
        }
        if (i == childCount - 1) {
            return 0;
        }
        // Middle children keep the default order.
        return super.getChildDrawingOrder(childCount, i);
    }
}

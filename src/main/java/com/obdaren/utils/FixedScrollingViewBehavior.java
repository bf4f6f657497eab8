/*
 * Measures a MATCH_PARENT scrolling view placed beside an AppBarLayout so that it is tall enough
 * to fill the parent once the app bar scrolls away. onMeasureChild looks for the first
 * AppBarLayout among the child's CoordinatorLayout dependencies. Once that app bar is laid out, it
 * measures the child with an exact height. Otherwise it returns false and the default measuring
 * applies.
 */
package com.obdaren.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
        super();
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child,
            int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Only MATCH_PARENT heights are adjusted. Fixed-height and wrap_content children keep the
        // default measuring.
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // Find the first AppBarLayout among the dependencies
            final List<View> dependencies = parent.getDependencies(child);
            if (!dependencies.isEmpty()) {
                AppBarLayout appBar = findFirstAppBarLayout(dependencies);

                // isLaidOut is false before the app bar's first layout pass, and in that case
                // measuring falls back to the default.
                if (appBar != null && ViewCompat.isLaidOut(appBar)) {
                    if (ViewCompat.getFitsSystemWindows(appBar)) {
                        ViewCompat.setFitsSystemWindows(child, true);
                    }

                    // Height below the AppBarLayout plus its scroll range, limited by the
                    // space left in the parent
                    int availableHeight = parent.getHeight() - appBar.getMeasuredHeight();
                    // For example, with a 1920 parent, a 400-tall app bar with a 250 scroll range,
                    // and no height used, the result is 1520 + min(250, 1920) = 1770.
                    int childHeight = Math.min(appBar.getTotalScrollRange(), parent.getHeight() - heightUsed)
                            + availableHeight;
                    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight,
                            View.MeasureSpec.EXACTLY);

                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                            heightMeasureSpec, heightUsed);
                    // Returning true tells CoordinatorLayout that the child is already measured,
                    // so it skips its own measurement.
                    return true;
                }
            }
        }

        return false;
    }

    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        final int count = views.size();
        for (int i = 0; i < count; i++) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}

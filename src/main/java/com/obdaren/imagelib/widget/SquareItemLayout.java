/*
 * A RelativeLayout that forces its height to equal its width, so each item is a square sized by
 * the width its parent offers.
 */
package com.obdaren.imagelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 takes the spec size for AT_MOST and EXACTLY specs,
        // and 0 for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSize = getMeasuredWidth();
        // The width spec is passed for both dimensions, so a 120px-wide slot measures its children
        // at exactly 120x120, whatever height was offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}

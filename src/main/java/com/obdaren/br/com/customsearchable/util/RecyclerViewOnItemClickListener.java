/*
 * Touch listener that turns single taps on RecyclerView rows into item clicks.
 * onInterceptTouchEvent passes each event to a GestureDetector and calls the listener only when a
 * row lies under the touch point and the detector reports a tap.
 */
package com.obdaren.br.com.customsearchable.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a RecyclerView row into onItemClick(row view, adapter position). A tap
 * outside any row, or on a row without a position, is ignored.
 */
public class RecyclerViewOnItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerViewOnItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Only onSingleTapUp returns true, so the detector reports true on the up event of a tap
        // and false for presses, scrolls and flings.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The row is looked up before the detector runs; touches in the gaps between rows are
        // never reported.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // A row that is being removed or not yet laid out reports NO_POSITION and is skipped,
            // leaving the event to the RecyclerView.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

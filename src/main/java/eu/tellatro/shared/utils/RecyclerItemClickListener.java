/*
 * Reports touches on RecyclerView rows to an OnItemClickListener without consuming them. Each
 * intercepted event goes to a single-tap detector, and a tap-up gives onItemClick for the child
 * under the finger. Apart from that, every ACTION_DOWN gives onItemTapped and every other action
 * gives onItemReleased. Since onInterceptTouchEvent returns false, the RecyclerView and its
 * children still handle the events.
 */
package eu.tellatro.shared.utils;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    GestureDetector mGestureDetector;
    GestureDetector mTapDetector;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemTapped(View view, int pos);
        void onItemReleased(View view, int pos);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // The first detector returns true only when its listener reports a single tap up, so
        // onItemClick fires on the release of a quick tap.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildPosition(childView));
        } else if (childView != null && mListener != null) {
            // Events that aren't a tap-up go to the second detector, and its result is ignored.
            mTapDetector.onTouchEvent(e);
        }

        // Every action other than ACTION_DOWN, including ACTION_MOVE and ACTION_CANCEL, is
        // reported as a release.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mListener.onItemTapped(childView, view.getChildPosition(childView));
        } else {
            mListener.onItemReleased(childView, view.getChildPosition(childView));
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Only logs the flag and keeps no state.
        Log.d("disallowintercept", "" + disallowIntercept);
    }
}

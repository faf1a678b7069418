package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the MaterialScrollBar drag bar, which no registry here serves. It attaches to the
 * RecyclerView beside it in the same parent, draws a handle at the list's scroll position, and
 * dragging it scrolls the list; while dragged, the indicator shows the letter the adapter
 * ({@link INameableAdapter}) gives for the item scrolled to.
 */
public class DragScrollBar extends View {
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(Color.parseColor("#9E9E9E"));
    }

    /**
     * addSpaceSide is ignored in this stub, which always leaves an 8dp gap between the indicator
     * and the bar (see showIndicator); in the library the flag chooses whether space separates the
     * indicator from the bar.
     */
    public void setIndicator(AlphabetIndicator indicator, boolean addSpaceSide) {
        this.indicator = indicator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent.getChildAt(i);
                recyclerView.addOnScrollListener(scrollListener);
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        hideIndicator();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        if (range <= extent) {
            return;
        }
        float handleHeight = Math.max(dp(32), getHeight() * (float) extent / range);
        float top = (getHeight() - handleHeight) * recyclerView.computeVerticalScrollOffset() / (range - extent);
        float width = Math.min(getWidth(), dp(6));
        handle.set(getWidth() - width, top, getWidth(), top + handleHeight);
        canvas.drawRoundRect(handle, width / 2, width / 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideIndicator();
                return true;
        }
        return false;
    }

    private void scrollTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.max(0, Math.min(count - 1, (int) (y / getHeight() * count)));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
        if (indicator != null && adapter instanceof INameableAdapter) {
            Character letter = ((INameableAdapter) adapter).getCharacterForElement(position);
            showIndicator(letter != null ? letter.toString() : "", y);
        }
    }

    private void showIndicator(String letter, float y) {
        ViewGroup parent = (ViewGroup) getParent();
        indicator.setText(letter);
        if (indicator.getParent() == null) {
            parent.getOverlay().add(indicator);
        }
        int size = dp(AlphabetIndicator.SIZE_DP);
        indicator.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        int left = Math.max(0, getLeft() - size - dp(8));
        int top = Math.max(0, Math.min(parent.getHeight() - size, getTop() + (int) y - size / 2));
        indicator.layout(left, top, left + size, top + size);
    }

    private void hideIndicator() {
        if (indicator != null && indicator.getParent() != null) {
            ((ViewGroup) getParent()).getOverlay().remove(indicator);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

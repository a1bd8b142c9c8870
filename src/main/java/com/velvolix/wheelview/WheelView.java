/*
 * Draws adapter items as a vertical wheel and turns touch into movement. Drags feed scrollBy
 * directly; flings start a Scroller whose position computeScroll passes to scrollBy frame by
 * frame; taps jump straight to the tapped row. The state is the current item plus a pixel offset
 * of less than one item height. scrollBy carries whole items from the offset into currentItem, and
 * finishScrolling rounds what is left to the nearest item. Change listeners hear every change of
 * currentItem, including those during a drag, while scroll listeners hear one start and one finish
 * per gesture.
 */
package com.velvolix.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the current item in the middle, between two lines, with its neighbours
 * above and below. Dragging or flinging turns the wheel and it settles on the nearest item;
 * tapping an item above or below turns to it.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int CURRENT_COLOR = 0xFF333333;
    private static final int OTHER_COLOR = 0xFFAAAAAA;

    private WheelAdapter adapter;
    private int currentItem;
    /** How far, in pixels, the items are moved up from where the current item sits centred. */
    private float offset;
    /**
     * True from the first drag or fling until finishScrolling, which is what limits scroll
     * listeners to one start and one finish per gesture.
     */
    private boolean scrolling;
    /**
     * Scroller positions are measured from 0 at the start of the fling, so the last value read is
     * kept to turn them into per-frame distances.
     */
    private int lastScrollerY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling, so the wheel can be caught mid-spin.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which moves items up and raises
                // the offset.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = 0;
                // The fling may travel at most the whole list height either way; scrollBy stops it
                // sooner at the first or last item.
                int range = getItemHeight() * getItemsCount();
                // Velocity is negated because a downward fling, with positive velocityY, must move
                // items down and so lower the offset.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -range, range);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // For example, with 40 px rows in a 200 px view, a tap at y 180 lies 80 px below
                // the middle, which rounds to 2 rows down.
                int steps = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
                // A tap bypasses the scroll listeners, and a row beyond either end is clamped by
                // setCurrentItem.
                setCurrentItem(currentItem + steps);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        // Keeps the selection inside a shorter adapter: index 30 with a new 30-item adapter
        // becomes 29, and change listeners hear it. An empty adapter leaves the index at 0.
        if (currentItem >= getItemsCount()) {
            setCurrentItem(getItemsCount() - 1);
        }
        // Width depends on the adapter's longest item, so a new measure pass is needed.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Turns straight to index (kept inside the item range), telling the change listeners. */
    public void setCurrentItem(int index) {
        // With an empty adapter the clamp yields 0.
        index = Math.max(0, Math.min(getItemsCount() - 1, index));
        // Any partial scroll is dropped here; scrollBy sets its own leftover offset again after
        // calling this.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run synchronously and may change other wheels, as the date dialog does
            // when it replaces its day adapter.
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Rows are 2.2 text sizes high. For example, 18 dp text at density 2 is 36 px, giving 79
        // px rows.
        return (int) (textPaint.getTextSize() * 2.2f);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items up by distance pixels (down if negative), stopping at the first and last item. */
    private void scrollBy(float distance) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        // Whole item heights in the combined offset move the current item, and the remainder stays
        // as the offset. With 80 px rows, offset 30 plus distance 150 gives 180, which is 2 items
        // forward with offset 20; a total of -130 truncates to 1 item back with offset -50.
        float total = offset + distance;
        int item = Math.max(0, Math.min(count - 1, currentItem + (int) (total / h)));
        total -= (item - currentItem) * h;
        // Nothing may show before the first item or after the last, so the leftover is dropped
        // there and a fling is stopped; computeScroll then sees the scroller finished and settles.
        if ((item == 0 && total < 0) || (item == count - 1 && total > 0)) {
            total = 0;
            scroller.forceFinished(true);
        }
        // setCurrentItem zeroes the offset, which is why the offset is set again afterwards.
        setCurrentItem(item);
        offset = total;
        invalidate();
    }

    /** Settles on the item nearest the middle and ends the scroll. */
    private void finishScrolling() {
        // Rounds the leftover to whole rows. With 80 px rows, offset 50 rounds to one item forward
        // and offset -30 rounds to none.
        setCurrentItem(currentItem + Math.round(offset / getItemHeight()));
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Without an adapter, touches are consumed and ignored.
            return true;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift during a running fling is left for computeScroll to finish; otherwise the wheel
        // settles the moment the finger leaves.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            finishScrolling();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Works only while a fling is running, since drags move the wheel directly from onScroll.
        if (!scrolling || scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
        }
        if (scroller.isFinished()) {
            finishScrolling();
        } else {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the longest item measured in digit widths, plus two digits of margin, or four
        // digits when there is no adapter. Height fits five rows plus padding.
        int length = adapter == null ? 4 : adapter.getMaximumLength();
        int width = (int) (textPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // drawText places text by its baseline, so this shift centres the glyphs vertically on the
        // row's y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // One extra row on each side (3 with five visible) keeps rows that slide in from the edges
        // drawn while the offset is not zero.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
            // Each row sits a whole number of item heights from the centre, shifted up by the
            // offset.
            canvas.drawText(text, cx, cy + i * h - offset + baseline, textPaint);
        }
    }
}

/*
 * Holds a selected index, clamped to the items from android:entries. While a finger drags, the
 * index moves and one listener hears that dragging started, the offset, and then idle with the
 * final index. Draws up to five rows.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the WheelPicker library, which no registry here serves: a column of the items
 * given by android:entries with the selected one marked in the middle. Dragging moves the
 * selection one item per row height; lifting the finger settles on it.
 */
public class WheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    private static final int VISIBLE_ITEMS = 5;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] items = new CharSequence[0];
    private int selected;
    private int downPosition;
    private float downY;
    private OnWheelChangeListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            items = entries;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(items.length - 1, position));
        invalidate();
    }

    private float rowHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selected;
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setSelectedItemPosition(downPosition + Math.round((downY - event.getY()) / rowHeight()));
                if (listener != null) {
                    listener.onWheelScrolled((int) (downY - event.getY()));
                }
                return true;
            // The real library flings and animates to an item after release, with a separate
            // scrolling state. This stub reports idle and the selection at once.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    listener.onWheelSelected(selected);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centre = getHeight() / 2f;
        paint.setColor(Color.rgb(0xBB, 0xDE, 0xFB));
        canvas.drawRect(0, centre - row / 2, getWidth(), centre + row / 2, paint);
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int position = selected + i;
            if (position < 0 || position >= items.length) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(items[position].toString(), getWidth() / 2f,
                    centre + i * row - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}

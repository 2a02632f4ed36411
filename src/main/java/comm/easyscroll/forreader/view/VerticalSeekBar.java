package comm.easyscroll.forreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A rotated SeekBar with its own vertical touch handling that forwards
 * changes to the registered listener.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    private boolean mIsDragging;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the size change on with width and height swapped.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Measures with swapped specs and swaps the measured width and height.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Draws the bar rotated to vertical.
     */
    protected void onDraw(Canvas c) {
        c.rotate(-90f);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Handle the touch event for the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTrackingTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    onStartTrackingTouch();
                }

                if (event.getY() < getHeight() && event.getY() >= 0) {
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    onProgressChanged(VerticalSeekBar.this, getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                }

                break;

            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    onStopTrackingTouch();
                }
                break;
        }

        return true;
    }

    /**
     * Keeps the listener so our own callbacks can reach it.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        mOnSeekBarChangeListener = listener;
    }

    /**
     * When seekbar tracking start
     */
    private void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * When seekbar tracking is end.
     */
    private void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * When a changes made on a seekbar.
     */
    private void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }
}

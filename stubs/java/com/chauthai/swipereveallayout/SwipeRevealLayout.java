// Stand-in for the SwipeRevealLayout library (not served here): a row whose first child lies behind
// its second; dragging the second to the left reveals the first (a delete button, say).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The row opens only by dragging its last child left, by at most the first child's width, and on
 * release it settles by distance alone (past half that width opens it). The XML attributes are
 * ignored here, whereas the library reads its drag edge and mode from them.
 */
public class SwipeRevealLayout extends FrameLayout {
    private boolean lockDrag;
    private boolean opened;
    private float downX;
    private boolean dragging;
    OnStateChange stateListener;

    interface OnStateChange {
        void onChanged(SwipeRevealLayout layout, boolean opened);
    }

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    private void setOpened(boolean open, boolean animation) {
        opened = open;
        float x = open ? -revealWidth() : 0;
        if (animation) {
            mainView().animate().translationX(x).start();
        } else {
            mainView().setTranslationX(x);
        }
        if (stateListener != null) {
            stateListener.onChanged(this, open);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float base = opened ? -revealWidth() : 0;
                mainView().setTranslationX(Math.max(-revealWidth(), Math.min(0, base + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setOpened(-mainView().getTranslationX() > revealWidth() / 2f, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

/*
 * A ConstraintLayout that, while collapsed, claims a gesture whose pointer moved more than 10
 * pixels from where it went down. onInterceptTouchEvent records the down position and drops the
 * tap candidate once the pointer moves past 10 on either axis. On release it returns true only if
 * the gesture was not a tap; when the layout is not collapsed it never intercepts. initChildren
 * must run before setHideButton, because it looks up the two buttons.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsavex.ads.R;

public class HeadlineCoverLayout extends ConstraintLayout {

    public static final String TAG = "HeadlineCoverLayout";
    public TextView headlineButton;
    public TextView infeedButton;

    private boolean headlineMode = true;
    private boolean allowSwipeOff = true;
    private boolean collapsed = false;
    private boolean hideButton = false;

    /**
     * True from a down event until the pointer moves more than 10 on either axis.
     */
    boolean tapCandidate;
    private float touchDownX;
    private float touchDownY;

    public HeadlineCoverLayout(Context context) {
        super(context);
    }

    public HeadlineCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadlineCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initChildren() {
        infeedButton = findViewById(R.id.button_infeed_text);
        headlineButton = findViewById(R.id.button_headline_text);
    }

    public boolean isAllowSwipeOff() {
        return allowSwipeOff;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isHeadlineMode() {
        return headlineMode;
    }

    public boolean isHideButton() {
        return hideButton;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean swipeOff = false;
        if (collapsed) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    tapCandidate = true;
                    touchDownX = ev.getRawX();
                    touchDownY = ev.getRawY();

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Raw screen coordinates are used, so moving this layout does not count as
                    // pointer movement. Example: down at (100, 100) and a move to (105, 112) give
                    // x 5 and y 12, so the gesture is no longer a tap.
                    int x = (int) Math.abs(touchDownX - ev.getRawX());
                    int y = (int) Math.abs(touchDownY - ev.getRawY());
                    if (x > 10 || y > 10) {
                        tapCandidate = false;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Returning true intercepts the release, so children get a cancel instead of
                    // the up event of a swipe; a tap still reaches them.
                    swipeOff = !tapCandidate;

                    break;
                }
            }
        }

        return swipeOff;
    }

    public void setAllowSwipeOff(boolean allowSwipeOff) {
        this.allowSwipeOff = allowSwipeOff;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setHeadlineMode(boolean headlineMode) {
        this.headlineMode = headlineMode;
    }

    /**
     * Both buttons are set to GONE for either value of hideButton; initChildren must have run
     * first, or the button fields are still null.
     */
    public void setHideButton(boolean hideButton) {
        this.hideButton = hideButton;

        infeedButton.setVisibility(View.GONE);
        headlineButton.setVisibility(View.GONE);
    }
}

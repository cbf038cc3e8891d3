/*
 * Lets the user drag the headline overlay built by HeadlineRevealTimer upward to dismiss it. On
 * release, if the view's midpoint is above its starting Y, it slides up by its own height over 250
 * ms, leaves its parent and the snap listener is told. Otherwise it springs back to the starting
 * Y.
 */
package com.calsavex.ads.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class SwipeOffTouchListener implements View.OnTouchListener {
    float touchOffsetY;
    final float originalY;
    final Runnable removeAction;
    final HeadlineRevealTimer timer;

    SwipeOffTouchListener(HeadlineRevealTimer timer) {

        this.timer = timer;
        this.touchOffsetY = 0;
        // Captured at construction, after the timer has already set the wrapper's Y, so this is
        // the pinned position.
        this.originalY = timer.contentWrapper.getY();
        final ViewGroup revealedLayout = timer.contentWrapper;
        this.removeAction = () -> {
            ((ViewGroup)revealedLayout.getParent()).removeView(revealedLayout);
            timer.snapListener.onAdSwipedOut();
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetY = v.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored until swipe-off is allowed, but the event is still consumed.
                if(!timer.coverLayout.isAllowSwipeOff()) {
                    return true;
                }
                float newY = event.getRawY();
                // This holds only when the target Y is above the current Y, so the view can move
                // up but never back down while dragging.
                if(touchOffsetY < v.getY() - event.getRawY()) {
                    v.animate().y(newY + touchOffsetY).setDuration(0).start();
                }
                break;
            case MotionEvent.ACTION_UP:
                // For example, a view at Y 100 with height 200 has its midpoint at 200, so it
                // dismisses only once dragged more than half its height above its original Y.
                double midpointY = v.getY() + (v.getHeight() * 0.5);
                if(midpointY < originalY) {
                    v.animate()
                            .withEndAction(removeAction)
                            .y(v.getY() - v.getHeight())
                            .setDuration(250)
                            .start();
                } else {
                    v.animate()
                            .y(originalY)
                            .setDuration(250)
                            .start();
                }
                break;
        }
        // Every event is consumed, so touches on the overlay never reach the views beneath it.
        return true;
    }
}

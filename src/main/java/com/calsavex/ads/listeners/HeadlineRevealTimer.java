/*
 * Fires once, after the snap delay chosen by HeadlineSnapListener, and turns the collapsing
 * headline ad into an overlay pinned above the list. On finish it lets touches reach the list
 * again and moves the ad's content wrapper out of its list row into the activity's root view. It
 * then sets up the wrapper's controls and places it near the top of the list. After that it asks
 * the snap listener to drop the ad's row and attaches a SwipeOffTouchListener, which reads the
 * fields held here. The snap listener's revealed flag is set last, so the snap sequence does not
 * start again.
 */
package com.calsavex.ads.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.R;
import com.calsavex.ads.containers.HeadlineCoverLayout;

class HeadlineRevealTimer extends CountDownTimer {

    final HeadlineSnapListener snapListener;
    final RecyclerView recyclerView;
    final RecyclerView.SimpleOnItemTouchListener touchListener;
    final HeadlineCoverLayout coverLayout;
    final ViewGroup contentWrapper;

    HeadlineRevealTimer(
            HeadlineSnapListener snapListener,
            long millisInFuture,
            long countDownInterval,
            RecyclerView recyclerView,
            RecyclerView.SimpleOnItemTouchListener touchListener,
            HeadlineCoverLayout coverLayout,
            ViewGroup contentWrapper) {
        super(millisInFuture, countDownInterval);

        this.snapListener = snapListener;
        this.recyclerView = recyclerView;
        this.touchListener = touchListener;
        this.coverLayout = coverLayout;
        this.contentWrapper = contentWrapper;
    }

    /**
     * Only the finish matters; HeadlineSnapListener uses an interval equal to the 800 ms duration,
     * so ticks carry no work.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // The touch blocker that held the list at the ad while it snapped is removed even when no
        // overlay gets built below.
        recyclerView.removeOnItemTouchListener(touchListener);
        // Assumes the list was inflated with an Activity as its context; any other context makes
        // this cast throw.
        Activity activity = (Activity) recyclerView.getContext();
        ViewGroup root = activity.findViewById(snapListener.rootViewId);
        // When the configured root id finds nothing, the window's content view is used instead.
        if (root == null) {
            root = activity.findViewById(android.R.id.content);
        }

        // With no root or an empty cover layout the overlay is skipped, but the timer is still
        // cancelled and the ad still marked revealed.
        if (root != null && coverLayout.getChildCount() != 0) {

            // A view can have only one parent, so the wrapper must leave its row before joining
            // the root; if removal throws, this returns without setting revealed.
            if(contentWrapper.getParent() != null) {
                try {
                    ((ViewGroup)contentWrapper.getParent()).removeView(contentWrapper);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            contentWrapper.setLayoutParams(layoutParams);

            /*
            Add collapsed layout to root activity view
             */
            root.addView(contentWrapper);
            ProgressBar progressBar = contentWrapper.findViewById(R.string.headlineProgressBar);
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            View swipeLine = contentWrapper.findViewById(R.id.swipe_off_line);
            if(swipeLine != null && coverLayout.isAllowSwipeOff()) {
                swipeLine.setVisibility(View.VISIBLE);
            }

            RelativeLayout soundControl = contentWrapper.findViewById(R.string.soundControll);
            if(soundControl != null) {
                soundControl.setVisibility(View.GONE);
            }

            View actionButton = contentWrapper.findViewById(R.id.button_infeed_text);
            if(actionButton != null) {
                actionButton.setOnClickListener(null);
            }

            Rect scrollBounds = new Rect();
            recyclerView.getGlobalVisibleRect(scrollBounds);
            float scrollTop = scrollBounds.top;
            float adViewMarginTop;
            // Without a fixed Y, the list's on-screen top is made root-relative by subtracting the
            // status bar and action bar heights; for example, a list top of 300 with an offset of
            // 210 gives a Y of 90, and a visible top of 0 gives 0.
            if(snapListener.fixedY == null) {
                adViewMarginTop = scrollTop == 0 ? 0 : scrollTop - snapListener.getTopOffset(activity);
            } else {
                adViewMarginTop = snapListener.fixedY;
            }

            contentWrapper.setY(adViewMarginTop);
            contentWrapper.bringToFront();
            // Raised elevation and front ordering keep the overlay drawn above its sibling
            // content.
            contentWrapper.setZ(1.0f);

            // The subclass takes the ad out of the list's data, since its content now lives in the
            // overlay.
            snapListener.removeAdPositionFromList(snapListener.adPosition);

            contentWrapper.setOnTouchListener(new SwipeOffTouchListener(this));
        }
        cancel();
        snapListener.revealed = true;
    }
}

/*
 * A scroll listener that acts once the ad row becomes the first visible item of a list. It snaps
 * the list to that row, blocks touch scrolling and animates the ad from its full layout into a
 * compact headline. About 800 ms later a HeadlineRevealTimer moves the ad into an overlay on the
 * activity root. That timer reads adPosition, fixedY and rootViewId and writes revealed. Because
 * snapStarted is never cleared and revealed is set by the timer, the sequence runs at most once
 * per instance. Subclasses must remove the ad's row from their data and may react when the overlay
 * is swiped away.
 */
package com.calsavex.ads.listeners;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.R;
import com.calsavex.ads.containers.HeadlineCoverLayout;

public abstract class HeadlineSnapListener extends RecyclerView.OnScrollListener {
    public static final String TAG = "HeadlineListener";
    final int adPosition;
    /**
     * Overlay Y in root coordinates; null means it is derived from where the list sits on screen.
     */
    Integer fixedY;
    int rootViewId;
    private boolean snapStarted = false;
    private CountDownTimer revealTimer;
    /**
     * Set by the reveal timer's finish; it blocks another snap even when the overlay was skipped.
     */
    boolean revealed = false;

    /**
     * Leaves fixedY null and rootViewId 0, so the overlay position is computed and the root lookup
     * depends on what id 0 finds.
     */
    public HeadlineSnapListener(int adPositionInList) {
        this.adPosition = adPositionInList;
    }

    public HeadlineSnapListener(int adPositionInList, Integer fixedY, int rootViewId) {
        this.fixedY = fixedY;
        this.adPosition = adPositionInList;
        this.rootViewId = rootViewId;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ViewGroup adView = null;
        try {
            // findViewByPosition returns null when the row is not laid out; a missing layout
            // manager throws here and is only logged.
            adView = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(adPosition);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get AD view.");
            e.printStackTrace();
        }

        if(adView == null) {
            return;
        }

        HeadlineCoverLayout coverLayout = adView.findViewById(R.id.headline_ad_layout);

        // Snapping starts only for a headline-mode cover layout whose row is first visible, and
        // only when no snap has started and no reveal has happened.
        if(coverLayout != null
                && coverLayout.isHeadlineMode()
                && getFirstVisiblePosition(recyclerView) == adPosition
                && !revealed
                && !snapStarted) {

            /*
            Disable scroll on adView until snapping ends
             */
            RecyclerView.SimpleOnItemTouchListener scrollBlocker   = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                    // Every touch is swallowed and the list jumps back to the ad, so the user
                    // cannot scroll away during the 800 ms snap.
                    rv.scrollToPosition(adPosition);
                    return true;
                }
            };
            recyclerView.addOnItemTouchListener(scrollBlocker);

            // A fresh RecyclerView.State is passed rather than the list's own state.
            recyclerView.getLayoutManager()
                    .smoothScrollToPosition(
                            recyclerView,
                            new RecyclerView.State(),
                            adPosition);

            ViewGroup contentWrapper = adView.findViewById(R.string.rootHeadlineContainer);

            // Duration and interval are both 800 ms, so the timer only finishes; this matches the
            // collapse animations below.
            revealTimer = new HeadlineRevealTimer(
                    this,
                    800L,
                    800L,
                    recyclerView,
                    scrollBlocker,
                    coverLayout,
                    contentWrapper
                );

            collapseHeadline(contentWrapper);
            snapStarted = true;
            revealTimer.start();
        }
    }

    public void onAdSwipedOut() {}
    public abstract void removeAdPositionFromList(int pos);

    /**
     * The pivot sits at the top-left, so the view shrinks toward that corner; the animation runs
     * without an explicit start call.
     */
    public void scaleView(View v, float startScale, int duration) {
        v.setPivotX(0.0f);
        v.setPivotY(0.0f);
        v.animate().scaleX(startScale).scaleY(startScale).setDuration(duration);
    }

    /**
     * Adds the visible frame's top (the status bar) to the height of whichever framework or
     * support action bar exists; for example, 63 + 147 gives 210. Both are added if both exist.
     */
    int getTopOffset(Activity activity) {
        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int offset = visibleFrame.top;

        ActionBar actionBar = activity.getActionBar();
        if(actionBar != null) {
            offset += activity.getActionBar().getHeight();
        }

        if(activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            if(compatActivity.getSupportActionBar() != null ) {
                offset += compatActivity.getSupportActionBar().getHeight();
            }
        }
        return offset;
    }

    /**
     * The bar's max is used as a duration in milliseconds: a max of 5000 runs 5 seconds, setting
     * progress to the elapsed milliseconds every 10 ms. When done, it drops the wrapper's touch
     * and click handling, allows swipe-off, slides the wrapper up by its own height over 500 ms
     * and removes it from its parent.
     */
    private void startProgressTimer(ViewGroup contentWrapper) {
        ProgressBar progress = contentWrapper.findViewById(R.string.headlineProgressBar);
        if (progress == null){
            return;
        }

        int duration = progress.getMax();
        CountDownTimer progressTimer = new CountDownTimer(duration, 10L) {

            @Override
            public void onTick(long millisUntilFinished) {
                progress.setProgress((int) (duration - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                contentWrapper.setOnTouchListener(null);
                contentWrapper.setOnClickListener(null);
                HeadlineCoverLayout layout = contentWrapper.findViewById(R.id.headline_ad_layout);
                layout.setAllowSwipeOff(true);

                contentWrapper
                        .animate()
                        .withEndAction(() -> {
                            if(contentWrapper.getParent() != null) {
                                ((ViewGroup)contentWrapper.getParent()).removeView(contentWrapper);
                            }
                        })
                        .y(contentWrapper.getY() - contentWrapper.getHeight())
                        .setDuration(500)
                        .start();
            }
        };

        progressTimer.start();
    }

    /**
     * Shrinks the cover layout to 60% of its current height over 800 ms (500 becomes 300) and
     * scales the reserved ad area to 0.63. It also starts the background transition, which
     * requires a TransitionDrawable background or the cast throws. The progress timer runs only
     * when a custom web view is present.
     */
    private void collapseHeadline(final ViewGroup contentWrapper) {
        final HeadlineCoverLayout layout = contentWrapper.findViewById(R.id.headline_ad_layout);
        if(layout == null) {
            return;
        }
        layout.setCollapsed(true);

        ((TransitionDrawable) layout.getBackground()).startTransition(800);

        ValueAnimator anim = ValueAnimator.ofInt(layout.getHeight(), (int)(layout.getHeight() * 0.6));
        anim.addUpdateListener(valueAnimator -> {
            int height = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = height;
            layout.requestLayout();
        });
        anim.setDuration(800L);
        anim.start();

        View reservedForAdSquare = layout.findViewById(R.id.reserved_for_ad);
        scaleView(reservedForAdSquare, 0.63f, 800);

        View customWebView = layout.findViewById(R.string.dioCustomWebView);
        if(customWebView != null) {
            startProgressTimer(contentWrapper);
        }

        // The in-feed texts fade out over 200 ms while the headline texts fade in after a 600 ms
        // delay, so every text change ends at 800 ms, together with the reveal timer.
        View v;
        v = layout.findViewById(R.id.button_infeed_text);
        fadeOut(v);
        v = layout.findViewById(R.id.title_infeed_text);
        fadeOut(v);
        v = layout.findViewById(R.id.advertiser_infeed_text);
        fadeOut(v);

        v = layout.findViewById(R.id.title_headline_text);
        fadeIn(v);
        v = layout.findViewById(R.id.advertiser_headline_text);
        fadeIn(v);
        if(!layout.isHideButton()) {
            v = layout.findViewById(R.id.button_headline_text);
            fadeIn(v);
        }
    }

    /**
     * Fades the view out while moving it up 100 px over 200 ms; the listener does nothing but
     * replaces any earlier listener on the view's animator.
     */
    private void fadeOut(final View v) {
        if(v == null) {
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        };

        v.animate()
                .alpha(0)
                .translationY(-100)
                .setDuration(200L)
                .setListener(listener);
    }

    /**
     * A 600 ms delay plus 200 ms of fading ends exactly when the 800 ms collapse does.
     */
    private void fadeIn(View v) {
        if(v == null) {
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {}

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        };

        v.animate()
                .alpha(1)
                .setDuration(200L)
                .setStartDelay(600L)
                .setListener(listener);
    }

    /**
     * Layout managers other than LinearLayoutManager and its subclasses report 0, so for them only
     * an ad at position 0 can trigger snapping.
     */
    private int getFirstVisiblePosition(final RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }
}

/*
 * Moves an interscroller ad and its header with translationY each time the container's parent
 * scrolls, so the ad stays still on screen while the page moves past it. Each call finds the ad
 * view and works out its top in the parent's coordinates. It then applies reveal or non-reveal
 * offsets, choosing between them with the ad interface.
 */
package com.calsavex.ads.listeners;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollWebViewListener implements ViewTreeObserver.OnScrollChangedListener {

    public final static String TAG = "InterScrollListener";
    private final InterscrollerAdInterface ad;
    private final ViewGroup container;
    private final int offset;
    public final static String FAILED_TO_GET_AD_VIEW = "Failed to get AD view.";

    public InterScrollWebViewListener(ViewGroup container, int offset, InterscrollerAdInterface adInterface) {
        this.container = container;
        this.offset = offset;
        this.ad = adInterface;
    }

    @Override
    public void onScrollChanged() {
        ViewGroup scrollView;
        ViewGroup adView;

        // If either lookup throws, the error is logged and this scroll event is skipped, so
        // nothing is moved.
        try {
             scrollView = (ViewGroup) container.getParent();
             adView = container.findViewById(R.string.dioAdContainerLayout);
        } catch (Exception err) {
            Log.e(TAG, FAILED_TO_GET_AD_VIEW);
            return;
        }

        if (scrollView != null && adView != null && adView.getVisibility() == View.VISIBLE) {
            int parentScroll = scrollView.getScrollY();
            // Starts at the container's position in the parent. It then adds the top of each view
            // from the ad view up to the container, which gives the ad's top in the parent's
            // scrolled coordinates.
            int adTop = (int) container.getY();

            try {
                View iter = adView;
                while (iter != container) {
                    adTop += iter.getTop();
                    iter = (ViewGroup) iter.getParent();
                }
            } catch (Exception ignored) {
            }

            if (ad.isReveal()) {
                if (isOutsideViewport(parentScroll, scrollView.getHeight(), adTop) && ViewabilityMeasurer.isVisible(container)) {
                    // The ad is offset by how far the scroll has passed its top, which cancels the
                    // scroll. For example, scroll 500, top 300 and offset 0 give 200. The header
                    // is pushed down only while the ad's top is still below the scroll position.
                    adView.setTranslationY(parentScroll - adTop + offset);
                    ad.getHeaderLayout().setTranslationY(Math.max(adTop - parentScroll - offset, 0));
                    invalidateAdChild(adView);
                } else {
                    adView.setTranslationY(offset);
                    ad.getHeaderLayout().setTranslationY(offset);
                }
            } else {
                // Without reveal, only the header follows the scroll. For example, scroll 500, top
                // 300 and offset 10 give 210, and the value is clamped at 0 until the scroll
                // passes the ad.
                ad.getHeaderLayout().setTranslationY(Math.max(parentScroll - adTop + offset, 0));
            }
        }
    }

    private void invalidateAdChild(ViewGroup adView) {
        if (ad instanceof HtmlAd) {
            try {
                ViewGroup webView = (ViewGroup) adView.getChildAt(0);
                webView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isOutsideViewport(int scrollY, int viewportHeight, int childTop) {
        // True when the viewport's bottom edge has reached the child's top, or when the child lies
        // two or more viewport heights below the scroll position.
        return scrollY + viewportHeight >= childTop || scrollY + viewportHeight + viewportHeight <= childTop;
    }
}

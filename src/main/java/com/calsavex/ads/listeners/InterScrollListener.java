/*
 * On every scroll, offsets an interscroller ad against the movement of its list row. It finds the
 * ad's container inside the row and sums top offsets to get the container's top in list
 * coordinates. In reveal mode it moves the container the opposite way so it stays at headerOffset
 * from the list top, pushes the header down and redraws HTML ads. Otherwise it shifts only the
 * header.
 */
package com.calsavex.ads.listeners;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollListener extends RecyclerView.OnScrollListener {
    public static final String TAG = "InterScrollListener";
    public static final String FAILED_TO_GET_AD_VIEW = "Failed to get AD view.";
    private int headerOffset;
    private int adPosition;
    private InterscrollerAdInterface adInterface;

    public InterScrollListener(int adPositionInList, int headerOffset, InterscrollerAdInterface adInterface)
    {
        this.adInterface = adInterface;
        this.headerOffset = headerOffset;
        this.adPosition = adPositionInList;
    }

    /**
     * Only HTML ads are redrawn; the first child is invalidated so its content repaints after the
     * translation, and any cast failure is printed and ignored.
     */
    private void invalidateHtmlAd(ViewGroup adLayout) {
        if(!(adInterface instanceof HtmlAd)) {
            return;
        }
        try {
            ((ViewGroup)adLayout.getChildAt(0)).invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ViewGroup adView = null;

        try {
            adView = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(adPosition);
        } catch (Exception e) {
            Log.e(TAG, FAILED_TO_GET_AD_VIEW);
            e.printStackTrace();
        }


        // Hidden or off-screen rows are left untouched, so their translations keep their last
        // values.
        if(adView == null || adView.getVisibility() != View.VISIBLE) {
            return;
        }
        View adContainerLayout = adView.findViewById(R.string.dioAdContainerLayout);
        if(adContainerLayout == null) {
            Log.e(TAG, FAILED_TO_GET_AD_VIEW);
            return;
        }
        // Starts from the row's top and adds each ancestor's top from the container up to, but not
        // including, the row. If a cast fails, the partial sum is kept.
        float y = adView.getTop();
        try {
            ViewGroup parent = (ViewGroup) adContainerLayout;
            while (parent != adView) {
                y += parent.getTop();
                parent = (ViewGroup) parent.getParent();
            }
        } catch (Exception ignored) { }

        if (adInterface.isReveal()) {
            // For example, a row top of 300, a container offset of 20 and a headerOffset of 50
            // give y = 320, so the container moves by -270 and the header by 270.
            adContainerLayout.setTranslationY(-y + headerOffset);
            adInterface.getHeaderLayout().setTranslationY( Math.max(y - headerOffset, 0) );
            invalidateHtmlAd((ViewGroup) adContainerLayout);
        } else {
            // The header only moves once the container rises above headerOffset; it never moves
            // upward because of the clamp at 0.
            adInterface.getHeaderLayout().setTranslationY(Math.max(-y + headerOffset, 0));
        }
    }
}

/*
 * Popup menu with advertiser and copy actions, a close icon and optional text, placed next to an
 * anchor view. The constructor builds the content, then measures it at its natural size, because
 * showNearAnchor needs the measured height to place the popup above an anchor in the lower half of
 * the screen. Both actions dismiss the popup before notifying the listener, which may be null.
 */
package com.tp.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tp.adx.R;
import com.tp.adx.sdk.util.ResourceUtils;

public final class MorePopupWindow extends PopupWindow {
    public final Context context;
    public final String contentText;
    public final ActionListener listener;
    /**
     * Set by measureContent; falls back to 1920 when the context is not an Activity.
     */
    public int screenHeight;

    public final void setupContent() {
        // The layout is looked up by name at runtime and inflated with no parent.
        final View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutIdByName(context, "tp_inner_popup_more"), null);
        setContentView(contentView);
        setTouchable(true);
        // Together with outside-touchable and focusable, this lets a tap outside or the back key
        // dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Dismisses first, then notifies the listener only if one was given.
        getContentView().findViewById(R.id.tp_ll_advertiser).setOnClickListener(view -> {
            MorePopupWindow.this.dismiss();
            if (MorePopupWindow.this.listener != null) {
                MorePopupWindow.this.listener.onAdvertiserClicked();
            }
        });

        getContentView().findViewById(R.id.tp_ll_copy).setOnClickListener(view -> {
            MorePopupWindow.this.dismiss();
            if (MorePopupWindow.this.listener != null) {
                MorePopupWindow.this.listener.onCopyClicked();
            }
        });

        getContentView().findViewById(R.id.tp_img_close).setOnClickListener(view -> MorePopupWindow.this.dismiss());

        // With null or empty text the layout's own text stays.
        if (!TextUtils.isEmpty(contentText)) {
            final TextView textView = getContentView().findViewById(R.id.tp_tv_content);
            textView.setText(contentText);
        }
    }

    /**
     * Width and height were both given as WRAP_CONTENT in the constructor, so both specs are
     * UNSPECIFIED and the content measures its natural size; any other value would be measured
     * EXACTLY.
     */
    public final void measureContent() {
        final DisplayMetrics dm = new DisplayMetrics();
        screenHeight = 1920;
        if (context instanceof Activity) {
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }

        View contentView=getContentView();
        int widthSpec;
        int width=getWidth();
        if (width==ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec=View.MeasureSpec.UNSPECIFIED;
        }
        else {
            widthSpec=View.MeasureSpec.EXACTLY;
        }
        widthSpec=View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(width), widthSpec);
        int heightSpec;
        int height=getHeight();
        if (height==ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpec=View.MeasureSpec.UNSPECIFIED;
        }
        else {
            heightSpec=View.MeasureSpec.EXACTLY;
        }
        heightSpec=View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(height), heightSpec);
        contentView.measure(widthSpec,heightSpec);
    }

    /**
     * setupContent must run before measureContent, which measures the content view it installs.
     */
    public MorePopupWindow(final Context context, final View custombar, final ActionListener listener, final String contentText) {
        super(custombar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.contentText = contentText;
        this.listener = listener;
        setupContent();
        measureContent();
    }


    /**
     * Example: with screenHeight 1920 and the anchor at y 1500, which is not above 960, an anchor
     * 100 high and content 300 high give a y offset of -400, so the popup sits with its bottom on
     * the anchor's top edge. Anchors in the top half get a plain drop-down below them.
     */
    public final void showNearAnchor(final View anchor) {
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        final int y = location[1];
        final boolean isTopHalf = y < screenHeight / 2;
        if (isTopHalf) {
            showAsDropDown(anchor);
        } else {
            final int contentHeight = getContentView().getMeasuredHeight();
            final int anchorHeight = anchor.getHeight();
            showAsDropDown(anchor, 0, -(anchorHeight + contentHeight));
        }
    }
    /**
     * Both callbacks fire after the popup has been dismissed.
     */
    public interface ActionListener {
        void onAdvertiserClicked();

        void onCopyClicked();
    }
}

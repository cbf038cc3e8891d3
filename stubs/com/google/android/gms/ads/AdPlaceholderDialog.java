// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not an SDK class, the
// full-screen placeholder that the stand-in's interstitial and rewarded ads share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen placeholder over the activity until the user closes it; then onClose runs.
 */
public class AdPlaceholderDialog extends Dialog {

    public AdPlaceholderDialog(Activity activity, Runnable onClose) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        layout.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dismiss();
            onClose.run();
        });
        layout.addView(close);
        setContentView(layout);
    }
}

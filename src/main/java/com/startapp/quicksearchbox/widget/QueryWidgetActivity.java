/*
 * Shows a search field placed exactly over the home-screen widget that launched it, then hands off
 * to SearchActivity. onCreate reads the launch source bounds, pads the full-screen root so the
 * content lands inside them, and moves the query field into the text view's place. An editor
 * action or a tap on the icon forwards the trimmed query to SearchActivity and closes. A tap
 * outside, or a pause, just closes. Transitions are turned off on open and on every finish.
 */
package com.startapp.quicksearchbox.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.search.SearchActivity;
import com.startapp.quicksearchbox.utils.KeyboardUtils;

public class QueryWidgetActivity extends QsActivity {

    private static final boolean SAVE_PREVIEW = false;

    EditText query;
    TextView textView;
    View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_LAYOUT_NO_LIMITS lets the window extend over the whole screen, so padding in screen
        // pixels lines up with the widget's source bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        Rect bounds = getIntent().getSourceBounds();
        // Without source bounds there is nothing to position against, so the search screen opens
        // directly and setContentView never runs; query stays null, which openFullApp checks.
        if (bounds == null) {
            openFullApp();
            return;
        }

        setContentView(R.layout.a_widget_query);
        root = findViewById(R.id.root);

        root.setOnClickListener(this::onRootTouched);

        query = findViewById(R.id.query);
        query.setOnEditorActionListener(this::onEditorAction);

        textView = findViewById(R.id.text);
        findViewById(R.id.icon).setOnClickListener(this::onIconClicked);

        int widthPixel = getResources().getDisplayMetrics().widthPixels;
        int heightPixel = getResources().getDisplayMetrics().heightPixels;
        // The padding is the widget rectangle's distance from each screen edge, e.g. bounds (40,
        // 300, 1040, 460) on a 1080x2340 display give padding 40, 300, 40, 1880.
        root.setPadding(bounds.left, bounds.top, widthPixel - bounds.right, heightPixel - bounds.bottom);

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

        ViewGroup parent = (ViewGroup) textView.getParent();
        parent.removeView(textView);

        ((ViewGroup) query.getParent()).removeView(query);


        // The query field takes over the text view's parent and layout params, so it appears
        // exactly where the text view was.
        parent.addView(query, layoutParams);
    }

    public void onRootTouched(View view) {
        if (isPaused()) return;
        finish();
    }

    public void onIconClicked(View view) {
        if (isPaused()) return;
        analytics.selectContent("search", "widget_icon");
        openFullApp();
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        analytics.selectContent("search", "widget_keyboard");
        openFullApp();
        return true;
    }

    private void openFullApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(getContext(), SearchActivity.class);
        if (query != null) {
            // An empty or whitespace-only query adds no extra, so SearchActivity starts without
            // text.
            String query = this.query.getText().toString().trim();
            if (query.length() > 0)
                intent.putExtra(Intent.EXTRA_TEXT, query);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The keyboard is shown 100 ms after the activity has resumed, posted on the handler of
        // the current thread.
        new Handler().postDelayed(() -> {
            KeyboardUtils.show(query);
        }, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the overlay from staying behind once it loses the foreground.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}

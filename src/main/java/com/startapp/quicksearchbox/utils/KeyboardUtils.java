package com.startapp.quicksearchbox.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Focuses the view and shows the soft keyboard for it. A null view is ignored.
     */
    public static void show(View view) {
        if (view != null) {
            view.requestFocus();
            getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(View view) {
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the activity's focused view, if any.
     */
    public static void hide(Activity activity) {
        View focus = activity != null ? activity.getCurrentFocus() : null;
        if (focus != null) {
            hide(focus);
        }
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

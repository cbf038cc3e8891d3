/*
 * Tints drawables with a color resource: the core overload wraps a drawable through DrawableCompat
 * and sets its tint, and the two view overloads pass in a view's background or image drawable and
 * put the tinted result back on that same view.
 */
package com.startapp.quicksearchbox.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class CompatUtils {

    public static Drawable setDrawableTint(Context context, Drawable drawable, int colorResId) {
        // A null drawable returns null, so the view overloads then set a null background or image.
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, context.getColor(colorResId));
        return drawable;
    }

    public static void setBackgroundDrawableTint(View view, int colorResId) {
        if (view != null) {
            view.setBackground(setDrawableTint(view.getContext(), view.getBackground(), colorResId));
        }
    }

    public static void setDrawableTint(ImageView view, int colorResId) {
        if (view != null) {
            view.setImageDrawable(setDrawableTint(view.getContext(), view.getDrawable(), colorResId));
        }
    }

}

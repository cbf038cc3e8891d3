/*
 * Carries the result of a bitmap load as a Bitmap, an error message, or both, fixed at
 * construction and read back only through the getters.
 */
package com.startapp.android.bubblebar.bitmaps;

import android.graphics.Bitmap;

public class BitmapResponse {

    private Bitmap		bitmap;
    private String		error;

    /**
     * Each single-argument constructor leaves the other field null.
     */
    public BitmapResponse(String error) {
        this(null, error);
    }

    public BitmapResponse(Bitmap bitmap) {
        this(bitmap, null);
    }

    public BitmapResponse(Bitmap bitmap, String error) {
        this.bitmap = bitmap;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

package com.startapp.quicksearchbox.core.utils;

import java.io.Closeable;

public class ObjectUtils {

    /**
     * Turns the arguments into an array, e.g. a projection or selection arguments.
     */
    @SafeVarargs
    public static <T> T[] asArrayOf(T... values) {
        return values;
    }

    /**
     * Closes quietly; a null closeable is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}

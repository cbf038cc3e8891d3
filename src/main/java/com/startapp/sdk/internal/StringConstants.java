package com.startapp.sdk.internal;

/**
 * Holds one string constant, decoded from an int array by IoUtils.decode when the class loads.
 */
public final class StringConstants extends StringResource {
    public static final String text = IoUtils.decode(new int[]{101, -15, 2, 8, -10, 6, -2, -23, 19, 12, -8});
}

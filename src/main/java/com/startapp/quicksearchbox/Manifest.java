/*
 * Exposes a permission name as a constant for code references.
 */
package com.startapp.quicksearchbox;

public final class Manifest
{
    public static final class permission
    {
    	public static final String C2D_MESSAGE = "com.startapp.quicksearchbox.permission.C2D_MESSAGE";
    }
}

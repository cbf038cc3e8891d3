package com.startapp.quicksearchbox.core.engines;

/**
 * Lets an implementer receive a layout resource id for its progress indicator.
 */
public interface ProgressIndicatorRepresentative
{
    void setProgressIndicatorLayoutId(int layoutId);
}

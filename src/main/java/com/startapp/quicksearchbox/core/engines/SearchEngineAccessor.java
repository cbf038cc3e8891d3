package com.startapp.quicksearchbox.core.engines;

/**
 * Typed access to one engine, so callers need no cast.
 */
public interface SearchEngineAccessor<E extends SearchEngine>
{
    E get();
}

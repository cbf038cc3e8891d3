package com.startapp.quicksearchbox.core.results;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A fixed list of values of any type that a result carries for its engine, e.g. a row id or a
 * package and class name. Compared by value, and serialized with the result in history.
 */
public class VariedArray implements Serializable {

    private final Object[] values;

    public VariedArray(Object... values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(int index) {
        return (String) values[index];
    }

    public long getLong(int index) {
        return ((Number) values[index]).longValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VariedArray && Arrays.equals(values, ((VariedArray) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}

package com.startapp.quicksearchbox.core.utils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class LazyRef<T> {

    private final AtomicReference<T> ref = new AtomicReference<>();
    private final AtomicReference<Supplier<T>> supplier;

    public LazyRef(Supplier<T> supplier) {
        this.supplier = new AtomicReference<>(supplier);
    }

    /**
     * The supplier is taken with getAndSet(null), so it is consumed on the first computation. A
     * null result throws, so every get on invalid() throws. Calls are serialized, so concurrent
     * first calls compute once.
     */
    public synchronized T get() {
        return ref.updateAndGet(current -> current == null
                ? Objects.requireNonNull(supplier.getAndSet(null).get())
                : current);
    }

    public static <T> LazyRef<T> invalid() {
        return new LazyRef<>(() -> null);
    }
}

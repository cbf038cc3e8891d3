/*
 * Attaches a LiveData observer that takes the first value it receives and then detaches. It runs
 * either forever or while a lifecycle owner is active.
 */
package io.start.ad.supervisor;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.function.Consumer;

public class Utils {

    /**
     * Delivers one value and then detaches. A value already held is delivered at once.
     */
    public static <T> void once(LiveData<T> liveData, Consumer<T> consumer) {
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Detaching before the consumer runs means a value the consumer sets is not
                // delivered again.
                liveData.removeObserver(this);
                consumer.accept(t);
            }
        });
    }

    /**
     * If the owner is destroyed before a value comes, the observer is dropped and the consumer
     * never runs.
     */
    public static <T> void once(LiveData<T> liveData, LifecycleOwner lifecycleOwner, Consumer<T> consumer) {
        liveData.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                liveData.removeObserver(this);
                consumer.accept(t);
            }
        });
    }

}

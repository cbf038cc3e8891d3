/*
 * Hosts a rewarded ad in a translucent activity and reports through its result whether the ad's
 * completion Runnable was run. Callers store a consumer through createIntent, and onCreate takes
 * it back by key and hands it this activity plus a Callback. onResume and onPause together decide
 * when that Callback may finish the activity. Tapping the overlay or a missing consumer ends it
 * with RESULT_CANCELED.
 */
package io.start.ad.supervisor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class AdSupervisorActivity extends Activity {

    private static final String CONSUMER_KEY = "e867e2f5300c008b";
    private static final AtomicInteger sequence = new AtomicInteger();
    /**
     * Keeps consumers in memory because an Intent extra cannot carry a lambda; only the int key
     * travels in the Intent.
     */
    private static final Map<Integer, Consumer<Pair<Activity, Runnable>>> storage = new HashMap<>();

    public static Intent createIntent(Context context, Consumer<Pair<Activity, Runnable>> consumer) {
        // Keys begin at 1, so 0, the default when the extra is absent, means no consumer was
        // registered.
        int key = sequence.incrementAndGet();
        storage.put(key, consumer);
        Intent intent = new Intent(context, AdSupervisorActivity.class);
        intent.putExtra(CONSUMER_KEY, key);
        return intent;
    }

    static class Callback implements Runnable {
        Runnable callback;
        /**
         * Remembers a run that happened while no finisher was attached, so onResume can still
         * finish with RESULT_OK.
         */
        boolean called;

        @Override
        public void run() {
            called = true;
            if (this.callback != null) {
                this.callback.run();
            }
        }
    }

    private Callback callback;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Carries the same Callback across a configuration change, where onCreate gets a saved
        // state and reads it back.
        return callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int key = getIntent().getIntExtra(CONSUMER_KEY, 0);
            if (key == 0) {
                finish(RESULT_CANCELED);
                return;
            }
            // Removing the entry makes each key usable once, so a second launch with the same
            // Intent is cancelled.
            Consumer<Pair<Activity, Runnable>> consumer = storage.remove(key);
            if (consumer == null) {
                finish(RESULT_CANCELED);
                return;
            }

            callback = new Callback();
            consumer.accept(Pair.create(this, callback));
        } else {
            callback = (Callback) getLastNonConfigurationInstance();
        }

        View view = new View(this);
        // semi-transparent black
        view.setBackgroundColor(0x80000000);
        view.setOnTouchListener((v, event) -> {
            finish(RESULT_CANCELED);
            return true;
        });
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback == null) {
            finish(RESULT_CANCELED);
        } else if (callback.called) {
            finish(RESULT_OK);
        } else {
            // While resumed, running the Callback finishes at once; if it already ran while
            // paused, the branch above handles it.
            callback.callback = () -> finish(RESULT_OK);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            // Detaches the finisher so a run while paused only sets called, deferring the finish
            // to onResume.
            callback.callback = null;
        }
        if (isFinishing()) {
            callback = null;
        }
    }

    private void finish(int resultCode) {
        setResult(resultCode);
        finish();
        // Zero animations make the overlay close without a transition.
        overridePendingTransition(0, 0);
    }
}

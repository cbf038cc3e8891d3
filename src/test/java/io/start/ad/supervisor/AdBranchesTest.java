/*
 * Exercises AdManager and its banner, interstitial and rewarded-video objects against TestNetwork,
 * whose init result and per-format answers are fixed. The tests check the branches for a failed
 * init, unknown or orphaned units, a banner retry and one show per load. Load results arrive as
 * LiveData; values collects what Utils.once delivers after idling the main looper. One test swaps
 * a manager into Qs's static adManager field by reflection so SearchActivity's banner container
 * uses the stub. The last test uses the manager Qs itself provides, for the "interstitial" and
 * "rewarded" units.
 */
package io.start.ad.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdBranchesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static <T> List<T> values(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        // Idling after subscribing lets values posted to the main thread arrive before the list is
        // returned; a LiveData that never emits yields an empty list.
        Utils.once(liveData, values::add);
        shadowOf(Looper.getMainLooper()).idle();
        return values;
    }

    /**
     * Serves every format, but gives no banner on the first load.
     */
    static class TestNetwork extends DefaultAdNetwork {
        /**
         * Fixed answer passed to performInit; with false the first test checks that no format
         * loads.
         */
        final boolean initialises;
        /**
         * Counts loadBanner calls, so a test can tell a retry apart from a load that was never
         * attempted.
         */
        int bannerLoads;

        TestNetwork(Context context, boolean initialises) {
            super(context, "test");
            this.initialises = initialises;
        }

        @Override
        protected void performInit(Consumer<Boolean> result) {
            result.accept(initialises);
        }

        @Override
        protected void loadBanner(String id, int width, int height, Consumer<View> consumer) {
            bannerLoads++;
            // The first call hands back null, a failed load; every later call hands back a fresh
            // View.
            consumer.accept(bannerLoads == 1 ? null : new View(getContext()));
        }

        @Override
        protected void loadInterstitial(String id, Consumer<Consumer<Activity>> consumer) {
            consumer.accept(activity -> {
            });
        }

        @Override
        protected void loadRewardedVideo(String id, Consumer<Consumer<Pair<Activity, Runnable>>> consumer) {
            // Running pair.second right away completes the reward as soon as the video is shown.
            consumer.accept(pair -> pair.second.run());
        }
    }

    @Test
    public void networkWhoseInitFailsServesNothing() {
        TestNetwork network = new TestNetwork(context, false);
        AdManager adManager = new AdManager(
                Map.of("test", network),
                Map.of("unit", new AdUnit("test", "unit"), "orphan", new AdUnit("absent", "orphan")));

        // A list holding a single null shows that the banner load still emits once, with no view;
        // bannerLoads staying at 0 shows the network was never asked.
        assertEquals(Collections.singletonList(null), values(adManager.getBanner("unit").load(320, 50)));
        assertEquals(0, network.bannerLoads);
        AdInterstitial interstitial = adManager.getInterstitial("unit");
        assertEquals(List.of(false), values(interstitial.load()));
        assertFalse(interstitial.isLoaded());
        assertFalse(interstitial.show(Robolectric.setupActivity(SearchActivity.class)));
        assertEquals(List.of(false), values(adManager.getRewardedVideo("unit").load()));

        // Unknown unit ids give null, and so does a unit whose network name, "absent", is not in
        // the network map.
        assertNull(adManager.getBanner("unknown"));
        assertNull(adManager.getInterstitial("orphan"));
    }

    @Test
    public void bannerThatFailsIsRetriedAfterFiveSeconds() throws Exception {
        TestNetwork network = new TestNetwork(context, true);
        // The field is static, hence the null target in set; replacing it makes the search
        // screen's banner use this network.
        Field field = Qs.class.getDeclaredField("adManager");
        field.setAccessible(true);
        field.set(null, new AdManager(Map.of("test", network), Map.of("banner", new AdUnit("test", "banner"))));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.banner_container);
        // At 4.9 s only the first, failed load has run, so the container is still empty. 200 ms
        // more passes the 5 s mark, and the retry brings a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, network.bannerLoads);
        assertEquals(0, container.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, network.bannerLoads);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void oneShowPerLoad() {
        Activity activity = Robolectric.setupActivity(SearchActivity.class);
        AdInterstitial interstitial = Qs.getAdManager(context).getInterstitial("interstitial");
        // Each load allows one show: after show returns true the ad is no longer loaded, and a
        // second show returns false until it is loaded again.
        assertEquals(List.of(true), values(interstitial.load()));
        assertTrue(interstitial.show(activity));
        assertFalse(interstitial.isLoaded());
        assertFalse(interstitial.show(activity));

        AdRewardedVideo rewarded = Qs.getAdManager(context).getRewardedVideo("rewarded");
        assertEquals(List.of(true), values(rewarded.load()));
        assertTrue(rewarded.show(activity, 7));
        assertFalse(rewarded.isLoaded());
        assertFalse(rewarded.show(activity, 7));
    }
}

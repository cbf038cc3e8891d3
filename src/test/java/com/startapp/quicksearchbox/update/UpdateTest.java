/*
 * Drives the search screen under Robolectric with a remote-config value written to a temporary
 * file, then collects the activities it started to see whether the update screen is among them.
 * setRequiredVersion must run before startedBySearchScreen, because the search screen checks the
 * activated config when it is set up. The system property that points at the file is JVM-wide
 * state, so tearDown clears it after every test. The first test also clicks the update button and
 * checks the link it opens.
 */
package com.startapp.quicksearchbox.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.search.SearchActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The update screen opens on resume of the search screen when remote config's required_version is
 * newer than this build (3.4.29).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Gives each test its own folder for config files, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Without this, the property set by setRequiredVersion would still point at a deleted file
        // in the next test.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    private void setRequiredVersion(String version) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("required_version=" + version + "\n").getBytes("UTF-8"));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        // Activates the value now, so the search screen built next already sees it.
        Qs.getRemoteConfig().fetchAndActivate();
    }

    private static List<Intent> startedBySearchScreen() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<Intent> started = new ArrayList<>();
        // Drains the queue of started intents until it returns null, so an update intent is found
        // whatever order the screen started things in.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    private static Intent updateIntent(List<Intent> started) {
        for (Intent intent : started) {
            // Matching by class name also skips intents that carry no component, such as implicit
            // ones.
            if (intent.getComponent() != null
                    && UpdateActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newerRequiredVersionOpensUpdateWhichOffersTheStorePage() throws Exception {
        setRequiredVersion("3.4.30");
        Intent intent = updateIntent(startedBySearchScreen());
        assertNotNull(intent);

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        update.findViewById(R.id.update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + update.getPackageName(),
                store.getDataString());
    }

    @Test
    public void emptyOrOlderRequiredVersionDoesNot() throws Exception {
        // no remote value at all reads as empty
        assertNull(updateIntent(startedBySearchScreen()));

        // 3.4.28 is one patch below this build's 3.4.29, so no update screen is expected.
        setRequiredVersion("3.4.28");
        assertNull(updateIntent(startedBySearchScreen()));
    }
}

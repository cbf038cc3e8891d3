/*
 * Sets up every source against local fakes before opening the search screen. A MockWebServer
 * answers the suggestion request, and LocalWebProvider is put into Qs's static field so the web
 * source becomes LocalWebSearchEngine aimed at that server. Robolectric's package manager gets one
 * launcher app and one searchable app, and RowsProvider serves one row each for calendar,
 * contacts, images and SMS. tearDown shuts the server down and clears RowsProvider's static rows
 * so they do not carry into other tests.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.SearchEngineDescriptor;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A typed query shows the results of every source, grouped by source in the provider's
 * order. Web suggestions come from a local server, the rest from Robolectric's package manager and
 * content providers.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private SearchScreen screen;

    @After
    public void tearDown() throws Exception {
        // screen is still null if the test failed before opening it.
        if (screen != null) screen.close();
        server.shutdown();
        RowsProvider.rows.clear();
    }

    @Test
    public void typingAQueryShowsResultsGroupedBySource() throws Exception {
        // The single queued response holds the query and then an array of two suggestions, which
        // become the two web rows.
        server.enqueue(new MockResponse().setBody("[\"cat\",[\"cat food\",\"cat videos\"]]"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The server URL ends in "/". The slash is stripped so the host can replace the scheme and
        // host of the real engine's URL without doubling it.
        LocalWebSearchEngine.host = server.url("/").toString().replaceAll("/$", "");
        // Sets Qs's static searchEngineProvider field by reflection, so the screen gets
        // LocalWebProvider instead of the default provider.
        ReflectionHelpers.setStaticField(Qs.class, "searchEngineProvider", new LocalWebProvider(app));

        installApp("com.example.catalog", "Main", "Catalog", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        // The second app answers ACTION_SEARCH in the default category instead of being a launcher
        // app; the row expected under "Searchable apps" is the query itself, "cat".
        installApp("com.example.catnotes", "Find", "Cat Notes", new IntentFilter(Intent.ACTION_SEARCH), Intent.CATEGORY_DEFAULT);
        SearchScreen.grantSourcePermissions();
        // Each row holds only the columns listed here. RowsProvider returns null for any other
        // projected column and ignores selections, so every stored row is returned.
        serve(CalendarContract.Events.CONTENT_URI, CalendarContract.AUTHORITY, row(
                "_id", 1L, "title", "Cat show", "calendar_id", 7, "calendar_displayName", "Work"));
        serve(ContactsContract.Data.CONTENT_URI, ContactsContract.AUTHORITY, row(
                "contact_id", 5L, "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                "display_name", "Cathy", "data1", "555 0100"));
        serve(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.AUTHORITY, row(
                "_id", 9L, "media_type", "1", "_display_name", "cat.jpg", "_data", "/sdcard/cat.jpg"));
        serve(Telephony.Sms.CONTENT_URI, "sms", row(
                "address", "555 0100", "type", Telephony.Sms.MESSAGE_TYPE_INBOX, "body", "Feed the cat"));

        screen = new SearchScreen();
        screen.type("cat");

        // 15 rows means seven headers and eight results, two of which are web suggestions.
        List<String> rows = SearchScreen.awaitRows(screen.results(), found -> found.size() == 15);
        assertEquals(Arrays.asList(
                "# Web search", "cat food", "cat videos",
                "# Apps", "Catalog",
                "# Searchable apps", "cat",
                "# Calendar Work", "Cat show",
                "# Contacts", "Cathy",
                "# Pictures", "cat.jpg",
                "# SMS inbox", "Feed the cat"), rows);
        // takeRequest gives the first recorded request; its path must start with the suggestion
        // endpoint and a language parameter, and end with the query.
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/complete/search?client=android&hl="));
        assertTrue(request.getPath(), request.getPath().endsWith("&q=cat"));
    }

    /**
     * Registers an activity named package + "." + activity with the given label, and a filter
     * carrying the given category.
     */
    private void installApp(String packageName, String activity, String label, IntentFilter filter, String category) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + "." + activity);
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        filter.addCategory(category);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * Pairs alternating key and value arguments into a map; an odd count throws when the last
     * value is read.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /**
     * The row is stored before registration. Each setupContentProvider call makes a separate
     * RowsProvider instance, but all of them share the static rows map keyed by full URI.
     */
    private static void serve(Uri uri, String authority, Map<String, Object> row) {
        RowsProvider.put(uri, row);
        Robolectric.setupContentProvider(RowsProvider.class, authority);
    }

    /**
     * The web source with its host swapped for the local server's; the rest is the real engine.
     */
    public static class LocalWebSearchEngine extends GoogleSearchEngine {
        /**
         * Static because the test never holds the engine instance; only the class reaches the
         * provider.
         */
        static String host;

        /**
         * Replaces only the scheme and host, keeping the real path and parameters that the test
         * later checks.
         */
        @Override
        protected String buildUrl(String query) {
            return super.buildUrl(query).replace("https://google.com", host);
        }
    }

    /**
     * The app's sources with the web one routed to the local server.
     */
    public static class LocalWebProvider extends DefaultSearchEngineProvider {
        public LocalWebProvider(Application app) {
            super(app);
        }

        /**
         * Replaces position 0 of the default list, the web source in the expected order, keeping
         * its title string; set needs the list returned by the superclass to be mutable.
         */
        @Override
        public List<SearchEngineDescriptor> getDescriptors() {
            List<SearchEngineDescriptor> descriptors = super.getDescriptors();
            descriptors.set(0, SearchEngineDescriptor.create(LocalWebSearchEngine.class, R.string.web_search));
            return descriptors;
        }
    }
}

/*
 * Exercises the results adapter on its own, without an activity. An instance initializer attaches
 * it to a RecyclerView with a linear layout manager, so SearchScreen.rows and row can create and
 * bind row views. results() wraps titles into a one-source map, which is the shape addData takes.
 * The icon test binds images through ImageUtils from a local HTTP server and from IconProvider,
 * which serves files from the cache directory and keeps the last descriptor it opened so the test
 * can check that it was closed.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;
import com.startapp.quicksearchbox.core.engines.sms.SmsSearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The rules of the results list: only the current (trimmed) query's results, sources in the
 * provider's order, a group's open state kept across new results.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ResultsAdapter adapter = new ResultsAdapter(app);
    private final RecyclerView recycler = new RecyclerView(app);

    {
        // Attached before any test runs, because rows() and row() reach the adapter through the
        // RecyclerView.
        recycler.setLayoutManager(new LinearLayoutManager(app));
        recycler.setAdapter(adapter);
    }

    @Test
    public void onlyResultsOfTheCurrentQueryTrimmedShow() {
        // The current query is " cat ", which counts as "cat". Of the three batches only the one
        // tagged "cat" is expected to show: "ca" is another query, and " cat " is not trimmed when
        // it tags a batch, so it does not match.
        adapter.setQuery(" cat ");
        adapter.addData("ca", results(GoogleSearchEngine.class, "Web search", "cab"));
        adapter.addData(" cat ", results(GoogleSearchEngine.class, "Web search", "cat toys"));
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat food"));

        assertEquals(Arrays.asList("# Web search", "cat food"), SearchScreen.rows(recycler));
    }

    @Test
    public void sourcesFollowTheProvidersOrder() {
        adapter.setQuery("cat");
        // SMS results arrive first, yet web search is expected on top, so the order comes from the
        // provider and not from arrival.
        adapter.addData("cat", results(SmsSearchEngine.class, "SMS inbox", "Feed the cat"));
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat food"));
        assertEquals(Arrays.asList("# Web search", "cat food", "# SMS inbox", "Feed the cat"),
                SearchScreen.rows(recycler));

        SearchEngineProvider provider = Qs.getSearchEngineProvider(app);
        // Moving SMS to position 0 and web search to position 6 puts SMS ahead in the provider;
        // reInitData must rebuild the list in the new order without receiving new data.
        provider.setEnginePosition(SmsSearchEngine.class.getName(), 0);
        provider.setEnginePosition(GoogleSearchEngine.class.getName(), 6);
        adapter.reInitData();
        assertEquals(Arrays.asList("# SMS inbox", "Feed the cat", "# Web search", "cat food"),
                SearchScreen.rows(recycler));
    }

    @Test
    public void anOpenedGroupStaysOpenWhenNewResultsCome() {
        adapter.setQuery("cat");
        // Five results give 4 items, a header plus three rows, so a closed group shows at most
        // three.
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat 1", "cat 2", "cat 3", "cat 4", "cat 5"));
        assertEquals(4, adapter.getItemCount());

        // Clicking the header at position 0 opens the group, giving 6 items: the header plus all
        // five.
        SearchScreen.row(recycler, 0).performClick();
        assertEquals(6, adapter.getItemCount());
        // With four new results an open group gives 5 items, the header plus four; had it closed
        // again, the count would be 4.
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat 1", "cat 2", "cat 3", "cat 4"));
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsStayDrawableAndLeaveNoFileOpen() throws Exception {
        // A 2 by 2 red bitmap is saved as PNG in the cache directory; the same file feeds the
        // server's response body and the content provider.
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a web icon that already has the row's size
        MockWebServer server = new MockWebServer();
        // The file's bytes become the body of the single queued response.
        server.enqueue(new MockResponse().setBody(new Buffer().readFrom(new FileInputStream(file))));
        // Port 0 lets the system choose a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ImageView web = new ImageView(app);
        ImageUtils.bindImage(web, server.url("/icon.png").toString(), 2, 2);
        // The web image loads off the main thread, so this polls up to 250 times at 20 ms, about 5
        // s, running main-looper tasks until a drawable is set.
        for (int tries = 0; tries < 250 && web.getDrawable() == null; tries++, Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        server.shutdown();
        // The bitmap behind the bound drawable must not have been recycled after loading.
        assertFalse(((BitmapDrawable) web.getDrawable()).getBitmap().isRecycled());

        // a content icon
        Robolectric.setupContentProvider(IconProvider.class, "icons");
        ImageView content = new ImageView(app);
        // No polling here: the drawable is expected as soon as the bind returns. The descriptor
        // the provider handed out must then be closed, which valid() returning false shows.
        ImageUtils.bindImage(content, "content://icons/icon.png", 2, 2);
        assertNotNull(content.getDrawable());
        assertFalse(IconProvider.opened.getFileDescriptor().valid());
    }

    /**
     * Opens the file named by the URI's last path segment in the cache directory, read-only, and
     * keeps the descriptor in a static field for the assertion; every other operation returns null
     * or 0.
     */
    public static class IconProvider extends ContentProvider {
        static ParcelFileDescriptor opened;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return opened = ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds one source with the engine's class name as id and the given title, plus one item per
     * title under the same engine id, in the order given.
     */
    private Map<ResultSource, List<ResultItem>> results(Class<?> engine, String sourceTitle, String... titles) {
        ResultSource source = ResultSource.builder().setEngineId(engine.getName()).setTitle(sourceTitle).build();
        List<ResultItem> items = new ArrayList<>();
        for (String title : titles) {
            items.add(ResultItem.builder().setEngineId(engine.getName()).setTitle(title).build());
        }
        return Collections.singletonMap(source, items);
    }
}

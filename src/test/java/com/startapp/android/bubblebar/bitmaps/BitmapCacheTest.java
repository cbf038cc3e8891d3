/*
 * Checks BitmapCache end to end against a local MockWebServer that serves one 16x16 red PNG at
 * /logo.png and a 404 for every other path. Each test starts an async fetch, then polls while
 * idling the main looper until a result lands in an ImageView or in a callback recorder. The tests
 * cover delivery to a view, the memory-then-disk lookup order, error reporting, connection reuse
 * between the two requests of one load, a retry started from inside the failure callback, and
 * loading when the disk cache has no folder. Some tests reach private static cache fields by
 * reflection, so those field names must stay as they are.
 */
package com.startapp.android.bubblebar.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The PNG is built once per test and captured by the dispatcher, so every hit on /logo.png
        // returns the same bytes.
        final byte[] png = makeRedPng(16, 16);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/logo.png".equals(request.getPath())) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port; url() reads it back, so no test hard-codes one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Runs before each test with a config that has a context, which gives the cache a disk
        // folder to use.
        BitmapCache.init(new BitmapCacheConfig.Builder(context).build());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchesUrlIntoImageView() throws Exception {
        ImageView imageView = new ImageView(context);

        BitmapCache.getBitmapAsync(new BitmapRequest(url("/logo.png"), 16, 16), imageView);
        // getBitmapAsync returns before the download finishes; the drawable appears only after the
        // posted result runs on the main looper.
        waitFor(() -> imageView.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(16, bitmap.getWidth());
        // (8, 8) is the centre of the 16x16 image, and every source pixel was erased to red.
        assertEquals(Color.RED, bitmap.getPixel(8, 8));
    }

    @Test
    public void secondRequestIsServedFromMemoryThenFromDisk() throws Exception {
        BitmapRequest request = new BitmapRequest(url("/logo.png"), 16, 16);
        Callbacks first = new Callbacks();
        BitmapCache.getBitmapAsync(request, first);
        waitFor(() -> first.bitmap != null);
        // Requests counted after the first load; the disk hit later must leave this count
        // unchanged.
        int fetches = server.getRequestCount();

        // A memory hit is handed back at once, without a fetch
        Callbacks second = new Callbacks();
        BitmapCache.getBitmapAsync(request, second);
        assertSame(first.bitmap, second.bitmap);

        // With the memory cache emptied, the bitmap comes back from disk
        Field memCache = BitmapCache.class.getDeclaredField("MEM_CACHE");
        // MEM_CACHE is private and static, so reflection is the only way to empty it here;
        // evictAll clears memory only, leaving whatever the first load put on disk.
        memCache.setAccessible(true);
        ((LruCache<?, ?>) memCache.get(null)).evictAll();
        Callbacks third = new Callbacks();
        BitmapCache.getBitmapAsync(request, third);
        waitFor(() -> third.bitmap != null);
        assertEquals(Color.RED, third.bitmap.getPixel(8, 8));
        // Equal counts show the third bitmap came from disk, not from the network.
        assertEquals(fetches, server.getRequestCount());
    }

    @Test
    public void badUrlReportsError() throws Exception {
        String url = url("/missing.png");
        Callbacks callbacks = new Callbacks();

        BitmapCache.getBitmapAsync(new BitmapRequest(url, 16, 16), callbacks);
        waitFor(() -> callbacks.error != null);

        assertNull(callbacks.bitmap);
        // The actual message is passed as the assertion text, so a failure shows what came back;
        // only the prefix with the full URL is fixed.
        assertTrue(callbacks.error, callbacks.error.startsWith("Failed to download bitmap: " + url));
    }

    @Test
    public void boundsPassReleasesItsConnection() throws Exception {
        Callbacks callbacks = new Callbacks();
        BitmapCache.getBitmapAsync(new BitmapRequest(url("/logo.png"), 16, 16), callbacks);
        waitFor(() -> callbacks.bitmap != null);
        // Closed, the first pass's connection is reused by the decode pass
        server.takeRequest();
        // MockWebServer numbers requests on each connection from 0, so 1 here means the decode
        // request was the second one on the connection the first pass used.
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void retryFromFailureCallbackFetchesAgain() throws Exception {
        BitmapRequest request = new BitmapRequest(url("/missing.png"), 16, 16);
        Callbacks retry = new Callbacks();
        // The retry is started re-entrantly, from inside the failure callback of the first load.
        BitmapCache.getBitmapAsync(request, new Callbacks() {
            @Override
            public void onBitmapFailedToLoad(String errorMessage) {
                BitmapCache.getBitmapAsync(request, retry);
            }
        });
        waitFor(() -> retry.error != null);
        // Both attempts ask for /missing.png and get a 404, so two requests means the retry went
        // out on its own rather than being dropped.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void fetchesWhenNoDiskCacheFolderResolves() throws Exception {
        BitmapRequest request = new BitmapRequest(url("/logo.png"), 16, 16);
        Callbacks first = new Callbacks();
        BitmapCache.getBitmapAsync(request, first);
        waitFor(() -> first.bitmap != null);
        // The opened disk cache is kept to be put back in finally, since these fields are static.
        Object opened = field("DISK_CACHE").get(null);
        try {
            // As on a first start with a config that has no context, so no folder
            field("DISK_CACHE").set(null, null);
            field("DISK_CACHE_STARTING").set(null, true);
            ((LruCache<?, ?>) field("MEM_CACHE").get(null)).evictAll();
            // A builder without a context, unlike the one in setUp; with memory emptied above,
            // second can only get its bitmap through a fresh download.
            BitmapCache.init(new BitmapCacheConfig.Builder().build());
            Callbacks second = new Callbacks();
            BitmapCache.getBitmapAsync(request, second);
            waitFor(() -> second.bitmap != null);
        } finally {
            // Put back even when the wait times out, so the static fields are not left in the
            // half-started state.
            field("DISK_CACHE").set(null, opened);
            field("DISK_CACHE_STARTING").set(null, false);
        }
    }

    private static Field field(String name) throws Exception {
        Field field = BitmapCache.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private String url(String path) {
        // An absolute URL on the loopback address the server was bound to in setUp.
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** The fetch runs on its own thread and posts its result to the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second cap makes a lost result fail with "timed out" instead of hanging the run.
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass sleeps and then drains the main looper, because Robolectric's paused looper
        // runs posted work only when told to.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition met on the last pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static byte[] makeRedPng(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the decoded pixels stay
        // exactly red.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Keeps the last bitmap or error handed to it, for waitFor and the assertions to read.
     */
    private static class Callbacks implements BitmapCacheCallbacks {
        Bitmap bitmap;
        String error;

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onBitmapFailedToLoad(String errorMessage) {
            error = errorMessage;
        }
    }
}

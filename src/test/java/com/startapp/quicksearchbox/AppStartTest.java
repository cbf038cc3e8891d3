package com.startapp.quicksearchbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.startapp.quicksearchbox.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app starts on its launcher screen. Also the start command of the README: it writes what the
 * screen shows to target/screenshots/search.png, after typing the system property "query" if set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensTheSearchScreen() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        EditText query = activity.findViewById(R.id.query);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertTrue(query.isShown());

        String typed = System.getProperty("query", "");
        if (!typed.isEmpty()) {
            query.setText(typed);
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
        }
        saveScreenshot(activity.getWindow().getDecorView(), new File("target/screenshots/search.png"));
    }

    private static void saveScreenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

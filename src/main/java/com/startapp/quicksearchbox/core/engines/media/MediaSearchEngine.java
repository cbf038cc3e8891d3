/*
 * Searches the device's MediaStore images, video and audio for display names containing the query,
 * and groups the hits into one ResultSource per media type. Those sources are cached in a map
 * keyed by the media type as text, loaded from shared preferences in setContext and saved back in
 * destroy, so setContext must run before process and destroy after the last search. Ghost-only
 * calls return the known sources with empty lists without querying anything. Opening a result
 * builds a view intent on the external files URI for the stored row id.
 */
package com.startapp.quicksearchbox.core.engines.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.results.VariedArray;
import com.startapp.quicksearchbox.core.utils.ObjectUtils;
import com.startapp.quicksearchbox.core.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaSearchEngine implements SearchEngine {
    /**
     * Pick and open actions tried in order when looking for an engine icon; on Samsung devices the
     * vendor file picker is tried first. Filled once when the class loads.
     */
    private static final List<String> ACTIONS = new ArrayList<>();

    static {
        if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
            ACTIONS.add("com.sec.android.app.myfiles.PICK_DATA");
        }
        ACTIONS.add(Intent.ACTION_OPEN_DOCUMENT);
        ACTIONS.add(Intent.ACTION_GET_CONTENT);
        ACTIONS.add(Intent.ACTION_PICK);
        ACTIONS.add("org.openintents.action.PICK_FILE");
    }

    private Context context;
    private Map<String, ResultSource> sources;

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(MediaSearchEngine.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Restores the type sources seen in earlier sessions, so ghost-only calls can list them
        // before any search has run.
        sources = ResultSource.restoreMap(getPrefs());
    }

    @Override
    public void destroy() {
        // Saves the cache, including sources first created during this session.
        ResultSource.saveMap(getPrefs(), sources);
    }

    @Override
    public String getIconUri(Context context) {
        Intent intent = new Intent();
        // One Intent is reused with only its action changed; the first action that yields a
        // non-null icon URI wins.
        for (String action : ACTIONS) {
            intent.setAction(action);
            final String iconUri = PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
            if (iconUri != null) {
                return iconUri;
            }
        }
        // fall back to the application icon
        return PlatformUtils.getIconUriForApplication(context.getApplicationInfo());
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips) {
        if (ghostOnly) {
            // Ghost-only: every known category is returned with one shared empty list.
            final Map<ResultSource, List<ResultItem>> map = new HashMap<>();
            final List<ResultItem> items = Collections.emptyList();
            // Every source shares the same immutable empty list.
            for (ResultSource source : sources.values()) {
                map.put(source, items);
            }
            return map;
        } else {
            // The generic engine icon, used as the fallback for types without a viewer icon.
            String iconUri = getIconUri(context);
            // Wrapping the query in % makes LIKE a substring match, e.g. "cat" matches
            // "my_cat.jpg"; since the query is passed as a selection argument, a % or _ typed by
            // the user also acts as a wildcard.
            final String likePattern = '%' + query + '%';
            Cursor cursor = null;
            try {
                // images, videos, audio
                Uri[] urls = new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
                // Holds one cursor per collection, in the same order as urls.
                Cursor[] cursors = new Cursor[urls.length];

                // One cursor per collection, each sorted by display name.
                // MergeCursor concatenates them, so rows come as images, then videos, then audio,
                // each sorted within its group.
                for (int i = 0, n = cursors.length; i < n; ++i)
                    cursors[i] = context.getContentResolver().query(
                            urls[i],
                            ObjectUtils.asArrayOf("_id", MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA),
                            "( " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != 0 ) AND ( " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? )",
                            ObjectUtils.asArrayOf(likePattern),
                            MediaStore.Files.FileColumns.DISPLAY_NAME);

                // Closing this merged cursor in the finally block also closes the three cursors it
                // wraps.
                cursor = new MergeCursor(cursors);

                int nameColumnIndex, typeColumnIndex, dataColumnIndex, idColumnIndex;
                // The indexes are looked up once on the merged cursor; all three queries ask for
                // the same projection, so the columns line up.
                idColumnIndex = cursor.getColumnIndex("_id");
                typeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                nameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                // Every known source is seeded with an empty list, so categories with no hits
                // still appear.
                final Map<ResultSource, List<ResultItem>> map = new HashMap<>();
                for (ResultSource source : sources.values())
                    map.put(source, new ArrayList<ResultItem>());

                for (int i = 0, n = cursor.getCount(); i < n; ++i) {
                    cursor.moveToPosition(i);

                    long id = cursor.getLong(idColumnIndex);
                    // The type is read as text because the source cache is keyed by strings.
                    String type = cursor.getString(typeColumnIndex);
                    String displayName = cursor.getString(nameColumnIndex);
                    String data = cursor.getString(dataColumnIndex);

                    ResultSource source = getResultSource(iconUri, type);
                    // A type first seen in this search was not seeded above, so its list is
                    // created here; getResultSource has already added it to the cache.
                    List<ResultItem> items = map.get(source);
                    if (items == null) {
                        items = new ArrayList<>();
                        map.put(source, items);
                    }
                    items.add(ResultItem.builder()
                            .setEngineId(getClass().getName())
                            .setTitle(displayName)
                            .setText(data)
                            .setIconUri(source.iconUri())
                            .setData(new VariedArray(id))
                            .build());
                }
                return map;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Returns the cached source for a type, or builds one with a type title and icon and caches it
     * on first sight; destroy persists whatever was added.
     */
    private ResultSource getResultSource(String iconUri, String type) {
        ResultSource source = sources.get(type);
        if (source == null) {
            source = ResultSource.builder()
                    .setEngineId(getClass().getName())
                    .setId(type)
                    .setTitle(getTypeTitle(type))
                    .setIconUri(getTypeIcon(type, iconUri))
                    .build();
            sources.put(type, source);
        }
        return source;
    }

    private String getTypeTitle(String type) {
        // A type that cannot be parsed, null included, stays 0, matches no case and gets the
        // generic files title.
        int iType = 0;
        try {
            iType = Integer.parseInt(type);
        } catch (NumberFormatException ignore) {
        }
        switch (iType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return context.getString(R.string.audio);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return context.getString(R.string.pictures);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST:
                return context.getString(R.string.playlists);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return context.getString(R.string.video);
            default:
                return context.getString(R.string.files);
        }
    }

    private String getTypeIcon(String type, String fallbackIcon) {
        String icon = null;
        int iType = 0;
        try {
            iType = Integer.parseInt(type);
        } catch (NumberFormatException ignore) {
        }
        // Each known type resolves the viewer activity for a matching MIME type, and playlists
        // reuse the audio viewer; types with no case, or with no viewer that yields an icon, keep
        // null and fall back.
        switch (iType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("audio/*");
                icon = PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
            }
            break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("image/*");
                icon = PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
            }
            break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("audio/*");
                icon = PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
            }
            break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("video/*");
                icon = PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
            }
            break;
        }

        if (icon != null)
            return icon;
        return fallbackIcon;
    }

    @Override
    public Intent intentOf(ResultItem result) {
        VariedArray data = result.data();
        if (data == null)
            return null;
        final Uri uri = MediaStore.Files.getContentUri("external", data.getLong(0));
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    @Override public int getTips(int tips) {
        // Returns the tips count unchanged.
        return tips;
    }

}

/*
 * Searches the device SMS provider for messages whose subject or body contains the query, and
 * groups the matches into one result source per provider message type. Sources live in a
 * SparseArray keyed by that type; setContext loads it from private shared preferences and destroy
 * saves it back, so source ids stay stable across queries and setContext must run before process
 * or destroy. Each item carries the sender address, which intentOf turns into an sms: view intent
 * aimed at the default SMS app when that can be resolved.
 */
package com.startapp.quicksearchbox.core.engines.sms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.util.SparseArray;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.results.VariedArray;
import com.startapp.quicksearchbox.core.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.startapp.quicksearchbox.core.utils.ObjectUtils.asArrayOf;

/**
 * This class implements the search module for searching and launching SMS messages.
 * The search is done on the SMS content and subject.
 */
public class SmsSearchEngine implements SearchEngine {

    private static final String LOG_TAG = SmsSearchEngine.class.getSimpleName();

    private Context context;
    /**
     * Keyed by the provider's message type and filled lazily by process whenever a type not seen
     * before turns up; both the ghost-only and the full path list every entry.
     */
    private SparseArray<ResultSource> sources;

    @Override
    public int getTips(int tips) {
        return tips;
    }

    // We save and restore the sources SparseArray in order to retain their ids
    // over changing queries.
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(SmsSearchEngine.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // getPrefs dereferences context, so the field has to be assigned before the restore call.
        this.sources = ResultSource.restoreSparseArray(getPrefs());
    }

    @Override
    public void destroy() {
        // Saves any sources that process added during this session, so they keep their ids after a
        // restart.
        ResultSource.saveSparseArray(getPrefs(), sources);
    }

    @Override
    public String getIconUri(Context context) {
        // An empty address still yields an sms: intent, so the icon is whichever activity resolves
        // for that scheme.
        Intent intent = getIntent("");
        return PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips) {

        // A ghost-only run never queries the provider. It maps every source seen so far to one
        // shared immutable empty list, so those sources still show up, but with no items.
        if (ghostOnly) {
            Map<ResultSource, List<ResultItem>> resultMap = new HashMap<>();
            List<ResultItem> emptyList = Collections.emptyList();
            for (int i = 0, arraySize = sources.size(); i < arraySize; i++) {
                resultMap.put(sources.valueAt(i), emptyList);
            }
            return resultMap;
        }

        Cursor cursor = null;
        try {

            // The query is wrapped in LIKE wildcards, for example "abc" becomes "%abc%", and
            // passed as selection arguments; any % or _ typed by the user still acts as a
            // wildcard.
            String mask = "%" + query + "%";
            cursor = context.getContentResolver().query(Sms.CONTENT_URI,
                    asArrayOf(Sms.ADDRESS, Sms.TYPE, Sms.BODY, Sms.PERSON),
                    Sms.SUBJECT + " LIKE ? OR " + Sms.BODY + " LIKE ?",
                    asArrayOf(mask, mask), Sms.DEFAULT_SORT_ORDER);
            // With no cursor the result is null, not an empty map, unlike the ghost-only path.
            if (cursor == null) return null;

            int addressIndex = cursor.getColumnIndex(Sms.ADDRESS);
            int typeIndex = cursor.getColumnIndex(Sms.TYPE);
            int bodyIndex = cursor.getColumnIndex(Sms.BODY);

            Map<ResultSource, List<ResultItem>> resultMap = new HashMap<>();

            // Resolved once per run and shared by every new source and item.
            String iconUri = getIconUri(context);
            // Known sources are seeded with mutable lists, so a type with no matching message
            // still appears, just empty.
            for (int i = 0, arraySize = sources.size(); i < arraySize; i++) {
                resultMap.put(sources.valueAt(i), new ArrayList<>());
            }

            for (int i = 0, cursorCount = cursor.getCount(); i < cursorCount; i++) {

                cursor.moveToPosition(i);
                int type = cursor.getInt(typeIndex);

                // A type not yet in the array gets a new source whose id is the type as a string
                // and whose title comes from getTypeLabel, and it is stored for later runs.
                ResultSource source = sources.get(type);
                if (source == null) {
                    source = ResultSource.builder()
                            .setEngineId(getClass().getName())
                            .setId(String.valueOf(type))
                            .setTitle(getTypeLabel(context, type))
                            .setIconUri(iconUri)
                            .build();
                    sources.put(type, source);
                }
                // This is null only for a source created in this same iteration, since every
                // earlier source was seeded above.
                List<ResultItem> items = resultMap.get(source);
                if (items == null) {
                    items = new ArrayList<>();
                    resultMap.put(source, items);
                }

                String body = cursor.getString(bodyIndex);
                String address = cursor.getString(addressIndex);
                // A null or one-character body is skipped, but its source has already been added
                // to the map, so that type can still show up with no items.
                if ((body != null) && (body.length() > 1)) {

                    // The address is stored at index 0 of the item data, which is where intentOf
                    // reads it back.
                    ResultItem item = ResultItem.builder()
                            .setEngineId(getClass().getName())
                            .setTitle(body)
                            .setText(context.getString(R.string.fmt_from, address))
                            .setData(new VariedArray(address))
                            .setIconUri(iconUri)
                            .build();

                    items.add(item);
                }
            }

            return resultMap;

        } finally {
            // The finally block also closes the cursor on the early null return path and when the
            // query or iteration throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Gives the label for each known type; MESSAGE_TYPE_ALL and any unlisted value fall through to
     * the plain "SMS" title.
     */
    private String getTypeLabel(Context context, int type) {
        switch (type) {
            case Sms.MESSAGE_TYPE_FAILED:
                return context.getString(R.string.sms_failed);
            case Sms.MESSAGE_TYPE_OUTBOX:
                return context.getString(R.string.sms_outbox);
            case Sms.MESSAGE_TYPE_INBOX:
                return context.getString(R.string.sms_inbox);
            case Sms.MESSAGE_TYPE_SENT:
                return context.getString(R.string.sms_sent);
            case Sms.MESSAGE_TYPE_ALL:
                break;
            case Sms.MESSAGE_TYPE_QUEUED:
                return context.getString(R.string.sms_queued);
            case Sms.MESSAGE_TYPE_DRAFT:
                return context.getString(R.string.sms_draft);
        }
        return "SMS";
    }

    @Override
    public Intent intentOf(ResultItem resultItem) {
        // An item with no data gets no intent; otherwise element 0 holds the address.
        VariedArray data = resultItem.data();
        if (data == null) {
            return null;
        }
        String uriExtension = data.getString(0);
        return getIntent(uriExtension);
    }

    private Intent getIntent(String uriExtension) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", uriExtension, null));
        try {
            // Narrows the view intent to the default SMS app; whatever the lookup returns is
            // passed to setPackage as it is.
            intent.setPackage(Sms.getDefaultSmsPackage(context));
        } catch (Throwable t) {
            // Fall back to an intent without a package.
        }
        return intent;
    }
}

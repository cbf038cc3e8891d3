/*
 * Finds calendar events whose title or description contains the query and groups them by the
 * calendar they belong to. Each calendar is a result source, kept in a SparseArray keyed by
 * calendar id. The array is restored from this engine's own preferences in setContext and written
 * back in destroy, so setContext must run before process. A ghost-only run lists the known
 * calendars with no items. A full run queries the events provider, adds sources for calendars it
 * has not seen before, and builds items that carry the event id. intentOf turns that id back into
 * a view intent for the event.
 */
package com.startapp.quicksearchbox.core.engines.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.util.SparseArray;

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
import java.util.Map;

/**
 * Calendar search engine searches through all available calendars.
 * This engine currently relies on {@link android.provider.CalendarContract.Events}.
 */
public class CalendarSearchEngine implements SearchEngine{
    private static final String LOG_TAG = "CalendarSearchEngine";
    private static final int RELEVEANCE = 75;
    private Context context;
    private SparseArray<ResultSource> sources;

    /**
     * Private preferences file named after this class; it holds only the saved calendar sources.
     */
    private SharedPreferences getPrefs(){
        return context.getSharedPreferences(CalendarSearchEngine.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void setContext(Context context) {
        this.context=context;
        // process reads sources without a null check, so it depends on this restore having run
        // first.
        sources = ResultSource.restoreSparseArray( getPrefs() );
    }

    @Override
    public void destroy() {
        // This also saves sources created during process(), so the next ghost-only run lists
        // calendars found in earlier sessions.
        ResultSource.saveSparseArray( getPrefs(), sources );
    }

    @Override
    public String getIconUri(Context context) {
        // Event id 0 is used only to find the activity that handles event URIs. Its icon serves
        // the engine and every calendar source and item, and the application icon is the fallback
        // when nothing resolves.
        String iconUri = PlatformUtils.getIconUriForResolvedActivity(context, getIntent(0), 0);
        if (iconUri!=null){
            return iconUri;
        }else{
            return PlatformUtils.getIconUriForApplication(context.getApplicationInfo());
        }
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips){
        // A ghost-only run queries nothing. It returns every known source with one shared immutable
        // empty list, so callers must not add to those lists.
        if( ghostOnly ){
            Map<ResultSource,List<ResultItem>> resultMap = new HashMap<ResultSource,List<ResultItem>>();
            List<ResultItem> emptyList = Collections.emptyList();
            int sourcesSize = sources.size();
            for(int i=0;i<sourcesSize;i++){
                resultMap.put(sources.valueAt(i), emptyList);
            }
            return resultMap;
        }else{
            Cursor calendarsCursor = null;
            try{
                // The percent signs let LIKE match the query anywhere in the text. The pattern is
                // bound as a selection argument, so the query text is never spliced into the SQL.
                String likePattern = "%"+query+"%";
                calendarsCursor = context.getContentResolver().query(
                        Events.CONTENT_URI,
                        ObjectUtils.asArrayOf(
                                Events._ID,
                                Events.TITLE,
                                Events.DESCRIPTION,
                                Events.CALENDAR_ID,
                                Events.CALENDAR_DISPLAY_NAME ),
                        Events.TITLE+" LIKE ? OR "+Events.DESCRIPTION+" LIKE ?",
                        ObjectUtils.asArrayOf(likePattern,likePattern),
                        null );
                if( calendarsCursor == null ){
                    // If the resolver returns no cursor, the caller gets null instead of a map.
                    return null;
                }
                // Column indexes are looked up once, before the row loop.
                int _idIndex = calendarsCursor.getColumnIndex(Events._ID);
                int _titleIndex = calendarsCursor.getColumnIndex(Events.TITLE);
                int _descriptionIndex = calendarsCursor.getColumnIndex(Events.DESCRIPTION);
                int calendarIdIndex = calendarsCursor.getColumnIndex(Events.CALENDAR_ID);
                int calendarDisplayNameIndex = calendarsCursor.getColumnIndex(Events.CALENDAR_DISPLAY_NAME);

                Map<ResultSource,List<ResultItem>> resultMap = new HashMap<ResultSource,List<ResultItem>>();
                // The icon is resolved once per run and shared by every source and item created
                // below.
                String defaultCalendarIconUri = getIconUri(context);
                int sourcesSize = sources.size();
                // Fresh mutable lists are used here, unlike a ghost-only run, because hits are
                // appended to them below.
                for(int i=0;i<sourcesSize;i++){//be used for "no result in that source"
                    resultMap.put(sources.valueAt(i), new ArrayList<ResultItem>());
                }
                int resultCount = calendarsCursor.getCount();
                for(int i=0;i<resultCount;i++){
                    calendarsCursor.moveToPosition(i);
                    int calendarId = calendarsCursor.getInt(calendarIdIndex);
                    // The first row from an unseen calendar creates its source, titled through
                    // fmt_calendar with the calendar's display name. Storing it in sources lets
                    // later rows, later runs and destroy reuse it.
                    ResultSource source = sources.get(calendarId);
                    if(source==null){
                        source = ResultSource.builder()
                                .setEngineId(getClass().getName())
                                .setId(String.valueOf(calendarId))
                                .setTitle(context.getString(R.string.fmt_calendar, calendarsCursor.getString(calendarDisplayNameIndex)))
                                .setIconUri(defaultCalendarIconUri)
                                .build();
                        sources.put(calendarId, source);
                    }
                    // This lookup misses only for a source created during this run, because every
                    // source known before the run was preloaded above.
                    List<ResultItem> resultList = resultMap.get(source);
                    if( resultList == null ){
                        resultList = new ArrayList<ResultItem>();
                        resultMap.put(source, resultList);
                    }

                    String title = calendarsCursor.getString(_titleIndex);
                    String description = calendarsCursor.getString(_descriptionIndex);
                    // Worked examples: title " Lunch " and description "at noon" give "Lunch at
                    // noon". Title "A" and description "Notes" give "Notes", because a
                    // one-character title is dropped. A one-character description is ignored.
                    String text=(title!=null?title.trim():"");
                    if(description!=null && description.trim().length()>1){
                        if(text.length()>1){
                            text += " "+description.trim();
                        }else{
                            text = description.trim();
                        }
                    }
                    // A row whose text has fewer than two characters adds no item, but its
                    // calendar's source has still been created.
                    if( text.length() > 1 ){
                        ResultItem resultItem = ResultItem.builder()
                                .setEngineId(getClass().getName())
                                .setTitle(text)
                                .setData(new VariedArray( calendarsCursor.getLong(_idIndex) ) )
                                .setIconUri(defaultCalendarIconUri)
                                .build();
                        resultList.add(resultItem);
                    }
                }
                return resultMap;
            }finally{
                // The cursor is closed on every exit, including when an exception is thrown.
                if( calendarsCursor!=null ){ calendarsCursor.close(); }
            }
        }
    }

    @Override
    public Intent intentOf(ResultItem item) {
        VariedArray data = item.data();
        // Items without data have no intent.
        if( data == null ){
            return null;
        }else{
            return getIntent( data.getLong(0) );
        }
    }

    private Intent getIntent(long eventId){
        // For event id 42 the URI is the events content URI followed by "/42".
        Uri uri = Uri.withAppendedPath(
                Events.CONTENT_URI,
                String.valueOf(eventId));
        return new Intent(
                Intent.ACTION_VIEW,
                uri);
    }

    @Override
    public int getTips(int defaultTips) {
        // The tip count is passed through unchanged.
        return defaultTips;
    }

}

/*
 * Searches contact data rows (names, emails, phones and notes) whose value contains the query, and
 * groups the matching contacts by account type. A single query over the contacts Data table is
 * folded, row by row, into one ContactData per contact, keyed first by source and then by contact
 * id. process turns each ContactData into an item titled with the display name, with text built
 * from the email, phone and note, and sorts the items by name. Sources keyed by account type are
 * restored from preferences in setContext and saved in destroy. getResultSource adds a source for
 * any new account type. Item data holds the contact id, which intentOf opens.
 */
package com.startapp.quicksearchbox.core.engines.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.results.VariedArray;
import com.startapp.quicksearchbox.core.utils.AccountNameResolver;
import com.startapp.quicksearchbox.core.utils.ObjectUtils;
import com.startapp.quicksearchbox.core.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Contacts search engine is capable of searching contacts for any string.
 * This search engine uses the {@link android.provider.ContactsContract.Data} such that search term is searched in the name, e-mail, phone and note fields.
 * The result sources are the different account types.
 */
public class ContactsSearchEngine implements SearchEngine {
    private static final String LOG_TAG = "ContactsSearchEngine";
    private Context context;
    private AccountNameResolver resolver;
    private Map<String /*accountType*/,ResultSource> sources;

    /**
     * Gathers one contact's matching rows within one account type. Name and icon keep the first
     * non-null value seen, while email, phone and note each keep the last non-empty value of their
     * kind.
     */
    static class ContactData{
        String email;
        String phone;
        String note;
        String icon;
        String name;
        public void setName(String name) {
            if( this.name == null ){
                this.name = name;
            }
        }
        public void setIcon(String icon) {
            if( this.icon == null ){
                this.icon = icon;
            }
        }
        public void setData(String mimetype, String value) {
            // Null or empty values are ignored. Structured-name rows match no case, so they add
            // only the name and icon set by the other setters.
            if( !TextUtils.isEmpty(value) ){
                switch( mimetype ){
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE://"vnd.android.cursor.item/email_v2"
                        this.email = value;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE://"vnd.android.cursor.item/phone_v2"
                        this.phone = value;
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE://"vnd.android.cursor.item/note"
                        this.note = value;
                        break;
                }
            }
        }
        /**
         * Picks one of seven format strings by which of email, phone and note are set. For
         * example, an email and a note with no phone use fmt_email_note(email, note). With none
         * set it returns null, and the item has no text.
         */
        public String getText(Context context) {
            if( email != null ){
                if( phone != null ){
                    if( note != null ){
                        return context.getString(R.string.fmt_email_phone_note, email, phone, note );
                    }else{
                        return context.getString(R.string.fmt_email_phone, email, phone);
                    }
                }else{
                    if( note != null ){
                        return context.getString(R.string.fmt_email_note, email, note);
                    }else{
                        return context.getString(R.string.fmt_email, email);
                    }
                }
            }else{
                if( phone != null ){
                    if( note != null ){
                        return context.getString(R.string.fmt_phone_note, phone, note);
                    }else{
                        return context.getString(R.string.fmt_phone, phone);
                    }
                }else{
                    if( note != null ){
                        return context.getString(R.string.fmt_note, note);
                    }else{
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Limits Data rows to four mime types. The whole OR chain is in parentheses so the LIKE clause
     * added later with AND applies to all four. Locale.US keeps the formatting independent of the
     * device locale.
     */
    private static final String MIMETYPE_FILTER = String.format(
                    Locale.US,
                    "( (%s = '%s') OR (%s = '%s') OR (%s = '%s') OR (%s = '%s') )",
                    ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE );

    private SharedPreferences getPrefs(){
        return context.getSharedPreferences(ContactsSearchEngine.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void setContext(Context context) {
        this.context=context;
        // process and getResultSource read this map without a null check, so setContext must run
        // first.
        this.sources = ResultSource.restoreMap( getPrefs() );
        this.resolver = new AccountNameResolver( context );
    }

    @Override
    public void destroy() {
        // The saved map includes sources created by getResultSource, so the next ghost-only run
        // lists those account types too.
        ResultSource.saveMap(getPrefs(), sources);
    }

    @Override
    public String getIconUri(Context context) {
        // One shared icon, from the activity that resolves a view intent for contact id 0, serves
        // every source and any item without a thumbnail.
        return PlatformUtils.getIconUriForResolvedActivity(context, getIntent(0), 0);
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips){
        if( ghostOnly ){
            // A ghost-only run sends no query. Every known source maps to one shared immutable
            // empty list, so callers must not add to those lists.
            Map<ResultSource,List<ResultItem>> resultMap = new HashMap<ResultSource,List<ResultItem>>();
            List<ResultItem> emptyList = Collections.emptyList();
            for( ResultSource source : sources.values() ){
                resultMap.put(source, emptyList);
            }
            return resultMap;
        }else{
            String defaultContactIconUri = getIconUri(context);
            Map<ResultSource,Map<Long /*contactId*/,ContactData>> contactsMap
                    = getContactsByData("%"+query+"%", defaultContactIconUri, null);
            Map<ResultSource,List<ResultItem>> resultMap = new HashMap<ResultSource,List<ResultItem>>();
            // Preloading keeps known sources visible with empty lists when they have no hits.
            // Sources with hits have their list replaced below.
            for( ResultSource source : sources.values() ){
                resultMap.put(source, new ArrayList<ResultItem>());
            }
            if( contactsMap != null ){
                for( Map.Entry<ResultSource,Map<Long /*contactId*/,ContactData>> resultEntry : contactsMap.entrySet() ){
                    // The TreeMap orders items by display name; the contact id keeps two contacts
                    // with the same name in one source apart.
                    SortedMap<String,ResultItem> resultItemsByName = new TreeMap<String,ResultItem>();
                    for( Map.Entry<Long /*contactId*/,ContactData> entry : resultEntry.getValue().entrySet() ){
                        ContactData data = entry.getValue();
                        // A contact is skipped only when every one of its rows had a null display
                        // name, because setName ignores nulls.
                        if( data.name == null ){ continue; }
                        ResultItem item = ResultItem.builder()
                                .setEngineId(getClass().getName())
                                .setTitle(data.name)
                                .setText(data.getText(context))
                                .setIconUri(data.icon!=null?data.icon:defaultContactIconUri)
                                .setData(new VariedArray(entry.getKey()))
                                .build();
                        resultItemsByName.put(data.name + '\0' + entry.getKey(), item);
                    }
                    // The list takes the TreeMap's key order, which is the sort by name.
                    List<ResultItem> resultList = new ArrayList<ResultItem>(resultItemsByName.values());
                    resultMap.put(resultEntry.getKey(), resultList);
                }
            }
            return resultMap;
        }
    }

    /**
     * Rows are merged into contactsMap when one is given; otherwise a new map is made. If the
     * resolver returns no cursor, the method returns null.
     */
    private Map<ResultSource,Map<Long /*contactId*/,ContactData>> getContactsByData(String queryPattern, String defaultContactIconUri, Map<ResultSource,Map<Long /*contactId*/,ContactData>> contactsMap){
        Cursor dataContactsCursor = null;
        try{
            dataContactsCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    ObjectUtils.asArrayOf(
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Contactables.DATA,
                            ContactsContract.Data.PHOTO_THUMBNAIL_URI,
                            ContactsContract.RawContacts.ACCOUNT_TYPE ),
                    MIMETYPE_FILTER + " AND ( " +
                            ContactsContract.CommonDataKinds.Contactables.DATA +
                            " LIKE ? )",
                    ObjectUtils.asArrayOf(queryPattern),
                    null );
            if( dataContactsCursor == null ){
                return null;
            }
            // Column indexes are looked up once, before the row loop.
            int contactIdIndex = dataContactsCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            int mimetypeIndex = dataContactsCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            int nameIndex = dataContactsCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            int dataIndex = dataContactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA);
            int iconIndex = dataContactsCursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI);
            int accountTypeIndex = dataContactsCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);

            if( contactsMap==null ){
                contactsMap = new HashMap<ResultSource,Map<Long /*contactId*/,ContactData>>();
            }

            int resultCount= dataContactsCursor.getCount();
            for(int i=0;i<resultCount;i++){
                dataContactsCursor.moveToPosition(i);
                long contactId = dataContactsCursor.getLong(contactIdIndex);
                String dataMimeType = dataContactsCursor.getString(mimetypeIndex);
                String contactName = dataContactsCursor.getString(nameIndex);
                String contactData = dataContactsCursor.getString(dataIndex);
                String contactIcon = dataContactsCursor.getString(iconIndex);
                // The account type of each row selects its source. A contact whose rows come from
                // two account types therefore appears once in each source.
                ResultSource source = getResultSource(defaultContactIconUri, dataContactsCursor.getString(accountTypeIndex));
                Map<Long /*contactId*/,ContactData> dataContacts = contactsMap.get(source);
                if( dataContacts == null ){
                    dataContacts = new HashMap<Long,ContactData>();
                    contactsMap.put(source, dataContacts);
                }
                // Several matching rows of one contact merge into a single ContactData.
                ContactData contactDataObj = dataContacts.get(contactId);
                if( contactDataObj == null ){
                    contactDataObj = new ContactData();
                    dataContacts.put(contactId, contactDataObj);
                }
                contactDataObj.setName(contactName);
                contactDataObj.setIcon(contactIcon);
                contactDataObj.setData(dataMimeType, contactData);
            }
        }finally{
            // The cursor is closed on every exit, including when an exception is thrown.
            if( dataContactsCursor != null ){
                dataContactsCursor.close();
            }
        }
        return contactsMap;
    }

    private ResultSource getResultSource(String defaultContactIconUri, String accountType) {
        // An account type seen for the first time gets a source titled with the name from
        // AccountNameResolver. Storing it here lets later rows, runs and destroy reuse it.
        ResultSource source = sources.get(accountType);
        if( source == null ){
            //create a result source for this engine by account type
            source = ResultSource.builder()
                    .setEngineId(getClass().getName())
                    .setId(accountType)
                    .setTitle(resolver.getAccountName(accountType))
                    .setIconUri(defaultContactIconUri)
                    .build();
            sources.put(accountType, source);
        }
        return source;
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

    private Intent getIntent(long contactId){
        // For contact id 7 the URI is the contacts content URI followed by "/7".
        Uri uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(contactId));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public int getTips(int defaultTips) {
        // The tip count is passed through unchanged.
        return defaultTips;
    }
}

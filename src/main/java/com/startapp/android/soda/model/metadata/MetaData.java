/*
 * Holds server-supplied configuration as one process-wide instance that is swapped whole when a
 * fresh copy arrives. load checks whether the current copy has outlived its TTL. If it has, load
 * queues the caller's listener and starts a MetaDataLoader unless one is already pending; if not,
 * it reports success at once. update takes the loaded object, or null on failure, drains the
 * queued listeners, installs the new copy with a fresh load time and notifies each listener.
 * Keywords from a response are moved into shared preferences and read back per scope.
 */
package com.startapp.android.soda.model.metadata;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.startapp.android.common.framework.PreferencesHelper;
import com.startapp.android.common.info.Logger;
import com.startapp.android.common.model.response.BaseResponse;
import com.startapp.android.soda.AppContextProvider;
import com.startapp.android.soda.loading.MetaDataLoader;
import com.startapp.android.soda.loading.MetaDataListener;
import com.startapp.android.soda.HostOverrides;
import com.startapp.android.soda.util.DurationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MetaData extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MetaData";
	
	/**
	 * The active copy; update replaces it rather than mutating it, so code holding an older
	 * reference keeps the older values.
	 */
	private static transient MetaData instance = new MetaData();
	/**
	 * Shared by load and update to guard both the listener list and the swap of instance.
	 */
	private static transient Object lock = new Object();

	/**
	 * Callers waiting for the pending load; transient, so they are not part of the serialized
	 * metadata.
	 */
	private transient List<MetaDataListener> listeners = new ArrayList<MetaDataListener>();
	private transient AtomicBoolean isLoading = new AtomicBoolean();
	
	/**
	 * Null means never loaded, which hasMetadataTTLPassed treats as expired; only update sets it,
	 * on the incoming object.
	 */
	private transient Long lastLoadTimeMillis = null;
	
	private CacheSettings BCM = new CacheSettings();
	private String messagingServerHost = "https://messaging.startappnetwork.com/messaging-service/";
	private String socialPlatformHost = "https://soda.startappnetwork.com/soda-platform/";
	private long clientSessionTTLInMin = 24 * 60;
	private int bubbleMessagesTTLInDays = 180;
	private String inBubbleTrackingUrl = "https://soda.startappnetwork.com/soda-platform/";
	private int metaDataTTLInMinutes = 24 * 60;
	private boolean bubbleNativeLoadingIndicator = true;
	private String bubbleNativeLoadingIndicatorBgColor = "#FF000000";
	private LocationSettings Location = new LocationSettings();
	/**
	 * Filled only on a response object; update moves it to preferences and nulls it before
	 * installing, so the live instance holds no keywords.
	 */
	private Map<String, List<String>> keywords = null;

	
	public static MetaData getInstance() {
		return instance;
	}

	public String getMessagingServerHost() {
		// A non-null override takes precedence over the server-provided host.
		return HostOverrides.OVERRIDE_MESSAGING_SERVER_HOST != null ? HostOverrides.OVERRIDE_MESSAGING_SERVER_HOST : messagingServerHost;
	}
	
	public boolean isBubbleNativeLoadingIndicator() {
		return bubbleNativeLoadingIndicator;
	}


	public String getSocialPlatformHost() {
		return HostOverrides.OVERRIDE_SOCIAL_PLATFORM_HOST != null ? HostOverrides.OVERRIDE_SOCIAL_PLATFORM_HOST : socialPlatformHost;
	}

	public Long getClientSessionTTLMillis() {
		// The field is long, so the product stays long: the default 1,440 minutes gives 86,400,000
		// ms.
		return clientSessionTTLInMin * 60 * 1000;
	}

	public CacheSettings getBCM() {
		return BCM;
	}
	
	public LocationSettings getLocation() {
		return Location;
	}

	public long getBubbleMessagesTTLMillis() {
		// The L suffixes force long arithmetic: 180 days gives 15,552,000,000 ms, which would
		// overflow an int.
		return bubbleMessagesTTLInDays * 24L * 60L * 60L * 1000L;
	}

	public String getInBubbleTrackingUrl() {
		return inBubbleTrackingUrl;
	}
	public long getMetaDataTTLInMillis() {
		return DurationUtils.minutesToMillis(metaDataTTLInMinutes);
	}

	public String getBubbleNativeLoadingIndicatorBgColor() {
		return bubbleNativeLoadingIndicatorBgColor;
	}
	

	public void load(Context context) {
		load(context, null);
	}

	public void load(Context context, MetaDataListener listener) {
		// Under update()'s lock and on the current instance, so a listener never lands in the list
		// of an instance that update() has already drained and swapped out.
		synchronized (lock) {
			MetaData current = getInstance();
			if (current.hasMetadataTTLPassed()) {
				Logger.log(TAG, Log.DEBUG, "Loading metadata from server.");
				if (listener != null) {
					current.listeners.add(listener);
				}

				// Only the first caller during a pending load starts a loader; later callers just
				// wait in the list until update notifies them.
				if (current.isLoading.compareAndSet(false, true)) {
					new MetaDataLoader(context).load();
				} else {
					Logger.log(TAG, Log.DEBUG,
							"Metadata is already loading.");
				}
			} else {
				Logger.log(TAG, Log.DEBUG, "Using the existing metadata");
				if (listener != null) {
					// Runs synchronously while the lock is held.
					listener.onSuccess();
				}
			}
		}
	}
	
	public static void update(MetaData metadata) {
		synchronized (lock) {
			// Snapshot before clearing, so callbacks run over a stable list and listeners added
			// later go to the new instance.
			List<MetaDataListener> listeners = new ArrayList<MetaDataListener>(
					getInstance().listeners);
			getInstance().listeners.clear();
	
			if (metadata != null) {
				Logger.log(TAG, Log.DEBUG, "Updating metadata: "
						+ metadata.toString());
				metadata.saveKeyWordsAndDeleteFromMetaDataObject();
				metadata.lastLoadTimeMillis = System.currentTimeMillis();
				instance = metadata;
				// Reset on the newly installed object, the one load consults next.
				getInstance().isLoading.set(false);
				
				
				for (MetaDataListener listener : listeners) {
					listener.onSuccess();
				}
				
				
			} else {
				Logger.log(TAG, Log.ERROR, "Failed to load metadata");
				// On failure the old instance and its load time stay, so the TTL check still
				// reports expiry and the next load retries.
				getInstance().isLoading.set(false);
				for (MetaDataListener listener : listeners) {
					listener.onFailure();
				}
			}
		}
	}
	
	// get keywords from shared preferences
	public List<String> getKeywords(String scope) {
		List<String> savedList = null;
		// Below Honeycomb, or when the scope was never saved, the result is null rather than an
		// empty list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Set<String> list = PreferencesHelper.getStringSet(AppContextProvider.getContext(), "com.startapp.android.soda.keywords",
					scope, (HashSet<String>) null);
			if (list != null)
			{
				savedList = new ArrayList<String>();
				savedList.addAll(list);
			}
		}
		return savedList;
	}
	
	// private methods
	
	private boolean hasMetadataTTLPassed() {
		// With a null load time the check is true, so the first load always fetches.
		return lastLoadTimeMillis == null
				|| (System.currentTimeMillis() - lastLoadTimeMillis >= getMetaDataTTLInMillis());
	}
	
	private void saveKeyWordsAndDeleteFromMetaDataObject()
	{
		
		//save keywords
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
		&& keywords != null)
		{
			// One set is reused: filled with a scope's values, written, then cleared, so scopes do
			// not mix.
			Set<String> list = new HashSet<String>();
			
			for (Map.Entry<String, List<String>> entry : keywords.entrySet())
			{				
				list.addAll(entry.getValue());
				PreferencesHelper.putStringSet(AppContextProvider.getContext(), "com.startapp.android.soda.keywords",
						entry.getKey(), list);
				list.clear();
			}
		}
		
		// Cleared even below Honeycomb, where the keywords are dropped without being saved.
		keywords= null;
	
	}

}

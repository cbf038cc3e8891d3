/*
 * Keeps up to 20 chosen result items, ranked by recency and usage, and persists them with Java
 * serialization to a private file. directMapping finds an item's wrapper and is the object written
 * to disk. wrappers holds the same wrappers in ranked order and is rebuilt from the map on
 * construction. Each mutating method updates both collections, and saving rewrites the whole map.
 */
package com.startapp.quicksearchbox.search;

import android.content.Context;

import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.utils.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class HistoryStore {

	private static final String LOG_TAG = "HistoryStore";

	private static final int MAX_ITEMS = 20;

	private Map<ResultItem, ResultItemWrapper> directMapping;
	private SortedSet<ResultItemWrapper> wrappers;
	private Context context;

	public HistoryStore(Context context) {
		this.context = context;
		directMapping = loadFromPersistentStorage();
		wrappers = new TreeSet<>(directMapping.values());
	}

	public void saveChoice(ResultItem resultItem) {
		// A null notCacheable counts as cacheable; only an explicit true skips recording.
		if (Boolean.TRUE.equals(resultItem.notCacheable())) {
			return;
		}

		ResultItemWrapper wrapper = directMapping.get(resultItem);
		if (wrapper == null) {
			wrapper = new ResultItemWrapper(resultItem);
			directMapping.put(resultItem, wrapper);
		}

		// The wrapper leaves the TreeSet before its count and time change and is re-added
		// afterwards, because a TreeSet locates elements by compareTo and would lose track of a
		// re-keyed element.
		wrappers.remove(wrapper);
		wrapper.countOfUsages++;
		wrapper.lastTimeUsed = System.currentTimeMillis();
		wrappers.add(wrapper);

		// Adding a 21st item drops the lowest-ranked one, the set's last element, from both
		// collections.
		if (wrappers.size() > MAX_ITEMS) {
			ResultItemWrapper removedWrapper = wrappers.last();
			wrappers.remove(removedWrapper);
			directMapping.remove(removedWrapper.item);
		}

		saveToPersistentStorage();
	}

	public List<ResultItem> getRecentItems() {
		List<ResultItem> result = new ArrayList<>(wrappers.size());
		for (ResultItemWrapper wrapper : wrappers) {
			result.add(wrapper.item);
		}
		return result;
	}

	private void saveToPersistentStorage() {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(getHistoryFile(context)));
			oos.writeObject(directMapping);

		} catch (NotSerializableException e) {
			// An unserializable item is treated as a programming error; other failures fall
			// through to the next catch.
			throw new AssertionError(e);

		} catch (Throwable ignored) {
			// In any other case we can simply ignore this exception.

		} finally {
			ObjectUtils.close(oos);
		}
	}

	private Map<ResultItem, ResultItemWrapper> loadFromPersistentStorage() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(getHistoryFile(context));
			ois = new ObjectInputStream(fis);
			return (Map<ResultItem, ResultItemWrapper>) ois.readObject();

		} catch (Throwable ignored) {
			return new HashMap<>();

		} finally {
			ObjectUtils.close(ois);
			ObjectUtils.close(fis);
		}
	}

	public void remove(ResultItem resultItem) {
		ResultItemWrapper removedWrapper = directMapping.remove(resultItem);
		if (removedWrapper != null) {
			wrappers.remove(removedWrapper);
			saveToPersistentStorage();
		}
	}

	public boolean clearAll() {
		directMapping.clear();
		wrappers.clear();
		// Returns File.delete's result, so false when the file did not exist or could not be
		// deleted.
		return clearAll(context);
	}

	public static boolean clearAll(Context context) {
		return getHistoryFile(context).delete();
	}

	private static File getHistoryFile(Context context) {
		return context.getFileStreamPath("history.bin");
	}

	static class ResultItemWrapper implements Comparable<ResultItemWrapper>, Serializable {

		/**
		 * One day in milliseconds: 86,400,000.
		 */
		static final long TIME_THRESHOLD = 24 * 60 * 60 * 1000;

		ResultItem item;
		int countOfUsages;
		long lastTimeUsed;

		ResultItemWrapper(ResultItem item) {
			this.item = item;
		}

		@Override
		public int compareTo(ResultItemWrapper that) {
			// Orders by day bucket with newest first, then by more usages first, then by later
			// timestamp first. For example, 100,000,000 and 90,000,000 ms both fall in day 1, so
			// the count decides; 100,000,000 and 80,000,000 fall in days 1 and 0, so the first
			// sorts ahead.
			long differIn24Hours = that.lastTimeUsed / TIME_THRESHOLD - this.lastTimeUsed / TIME_THRESHOLD;
			if (differIn24Hours != 0) {
				return differIn24Hours < 0 ? -1 : 1;
			}

			long result = that.countOfUsages - this.countOfUsages;
			if (result != 0) {
				return result < 0 ? -1 : 1;
			}

			result = that.lastTimeUsed - this.lastTimeUsed;
			if (result != 0) {
				return result < 0 ? -1 : 1;
			}

			return 0;
		}
	}
}

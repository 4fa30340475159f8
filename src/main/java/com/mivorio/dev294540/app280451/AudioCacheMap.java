/*
 * Keeps cache entries per url in insertion order and serves them through the AudioCacheStore
 * methods. Any write creates a missing entry; a read of an unknown url gets an empty item without
 * adding one. Only state changes are reported to the callback. One binary form serves both the
 * file and the parcel: a count, then per entry the url, state name, path, percent and completion
 * flag. writeTo and readFrom must therefore stay in step.
 */
package com.mivorio.dev294540.app280451;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache as a map from url to entry. It travels in intents to the saver and back from
 * the loader, which keep it in a private file. The files live in the app's cache folder on
 * external storage when there is one.
 */
class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * LinkedHashMap keeps entries in the order they were added, which is also the order they are
	 * written.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheCallback callback;

	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public final void setState(String key, CacheState state) {
		entry(key).state = state;
		// Only setState notifies. setPercentAndState sets the percent first, so the callback
		// already sees the new value.
		if (callback != null) {
			callback.onStateChanged(key, state);
		}
	}

	@Override
	public final CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// Unknown keys are not added here, so isKnown stays false after a read.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final void setComplete(String key, boolean complete) {
		entry(key).complete = complete;
	}

	@Override
	public final void setPath(String key, String path) {
		entry(key).path = path;
	}

	@Override
	public final String getCacheDirPath() {
		// Needs StartupHelper.appContext to be set. Without external storage, the internal cache
		// folder is used.
		File dir = StartupHelper.appContext.getExternalCacheDir();
		return new File(dir != null ? dir : StartupHelper.appContext.getCacheDir(), "audio").getPath();
	}

	@Override
	public final void setPercent(String key, int percent) {
		entry(key).percent = percent;
	}

	@Override
	public final String makePath(String key) {
		return new File(getCacheDirPath(), getFileName(key)).getPath();
	}

	@Override
	public final void setCallback(CacheCallback callback) {
		this.callback = callback;
	}

	/**
	 * The url with every character that may not stand in a file name replaced.
	 */
	@Override
	public final String getFileName(String key) {
		return key.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Override
	public final void setPercentAndState(String key, int percent, CacheState state) {
		setPercent(key, percent);
		setState(key, state);
	}

	@Override
	public final String getPath(String key) {
		return getItem(key).path;
	}

	@Override
	public final CacheState getState(String key) {
		return getItem(key).state;
	}

	@Override
	public final boolean isCached(String key) {
		return getItem(key).complete;
	}

	@Override
	public final boolean isKnown(String key) {
		return items.containsKey(key);
	}

	void writeTo(DataOutputStream out) throws IOException {
		// The count comes first so readFrom knows how many records follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeUTF(entry.getKey());
			out.writeUTF(entry.getValue().state.name());
			out.writeUTF(entry.getValue().path);
			out.writeInt(entry.getValue().percent);
			out.writeBoolean(entry.getValue().complete);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of 0 or less gives an empty map. A state name that is not a CacheState throws
		// IllegalArgumentException.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.entry(in.readUTF());
			item.state = CacheState.valueOf(in.readUTF());
			item.path = in.readUTF();
			item.percent = in.readInt();
			item.complete = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel holds the same bytes as the saved file.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeTo(new DataOutputStream(bytes));
		} catch (IOException e) {
			// Writing to a byte array stream does not fail this way, so the checked exception is
			// only rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// Stored as one byte array so createFromParcel can read it back with createByteArray.
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

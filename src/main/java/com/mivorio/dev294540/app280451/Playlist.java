package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named list of tracks for one activity, with how it plays: shuffle, repeat and auto-advance.
 * The options are flags kept for the activity that owns the playlist.
 */
final class Playlist implements Parcelable {
	private final String id;
	private final String activityClassName;
	private final int options;
	private final PlayOrder shuffleMode;
	private final RepeatMode repeatMode;
	private final boolean autoAdvance;
	private final List<AudioItem> items;

	Playlist(String id, String activityClassName, int options, PlayOrder shuffleMode,
			RepeatMode repeatMode, boolean autoAdvance, List<AudioItem> items) {
		this.id = id;
		this.activityClassName = activityClassName;
		this.options = options;
		this.shuffleMode = shuffleMode;
		this.repeatMode = repeatMode;
		this.autoAdvance = autoAdvance;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
	}

	/**
	 * The playlist a serializer has loaded.
	 */
	Playlist(PlaylistSerializer serializer, Context context) {
		this(serializer.id, serializer.activityClassName, serializer.options, serializer.shuffleMode,
				serializer.repeatMode, serializer.autoAdvance, serializer.items);
	}

	String getId() {
		return id;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	int getOptions() {
		return options;
	}

	PlayOrder getShuffleMode() {
		return shuffleMode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	boolean getAutoAdvance() {
		return autoAdvance;
	}

	int size() {
		return items.size();
	}

	AudioItem get(int index) {
		return items.get(index);
	}

	/**
	 * The same playlist with the same tracks.
	 */
	boolean isSameAs(Playlist other) {
		return canReplaceWith(other) && hash() == other.hash() && size() == other.size();
	}

	/**
	 * Another copy of this playlist (the same id), which may stand in for it.
	 */
	boolean canReplaceWith(Playlist other) {
		return other != null && id.equals(other.id);
	}

	private int hash() {
		int[] hashes = new int[items.size()];
		for (int i = 0; i < hashes.length; i++) {
			hashes[i] = items.get(i).hash();
		}
		return DeepHash.combineHash(DeepHash.combineHash(17, new Object[] {id, activityClassName,
				options, shuffleMode.name(), repeatMode.name(), autoAdvance}), hashes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel holds the same bytes as a saved playlist file.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new PlaylistSerializer(this).writeTo(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			PlaylistSerializer serializer = new PlaylistSerializer();
			try {
				serializer.readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return new Playlist(serializer, null);
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}

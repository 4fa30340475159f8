/*
 * Converts a playlist to and from one flat run of fields. The Playlist constructor copies the
 * settings and tracks in. writeTo stamps the time and writes a header, a track count and four
 * strings per track, and readFrom consumes the same run in the same order. load buffers the named
 * private file and closes it after readFrom, which records its progress in state.
 */
package com.mivorio.dev294540.app280451;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a playlist to a private file, or reads one back: the time it was saved first, then the
 * playlist's fields and its tracks. Setting state to CANCELLED stops a load between two tracks.
 */
final class PlaylistSerializer {
	/**
	 * Volatile, so a CANCELLED written by another thread is seen by readFrom's loop.
	 */
	volatile SerializerStatus state = SerializerStatus.PENDING;
	long savedTime;
	String id;
	String activityClassName;
	int options;
	PlayOrder shuffleMode;
	RepeatMode repeatMode;
	boolean autoAdvance;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	PlaylistSerializer() {
	}

	PlaylistSerializer(Playlist playlist) {
		id = playlist.getId();
		activityClassName = playlist.getActivityClassName();
		options = playlist.getOptions();
		shuffleMode = playlist.getShuffleMode();
		repeatMode = playlist.getRepeatMode();
		autoAdvance = playlist.getAutoAdvance();
		for (int i = 0; i < playlist.size(); i++) {
			items.add(playlist.get(i));
		}
	}

	boolean isCancelled() {
		return state == SerializerStatus.CANCELLED;
	}

	void load(Context context, String filename) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
		try {
			readFrom(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads what writeTo wrote: from a file, or from a parcel.
	 */
	void readFrom(DataInputStream in) throws IOException {
		state = SerializerStatus.RUNNING;
		try {
			savedTime = in.readLong();
			id = in.readUTF();
			activityClassName = in.readUTF();
			options = in.readInt();
			// valueOf throws IllegalArgumentException for an unknown name; it is caught below and
			// leaves state ERROR, with the fields read so far kept.
			shuffleMode = PlayOrder.valueOf(in.readUTF());
			repeatMode = RepeatMode.valueOf(in.readUTF());
			autoAdvance = in.readBoolean();
			items.clear();
			for (int count = in.readInt(); count > 0; count--) {
				if (isCancelled()) {
					return;
				}
				// Java evaluates the arguments left to right, so the four reads take url, title,
				// description and type in writeTo's order.
				items.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), TrackType.valueOf(in.readUTF())));
			}
			state = SerializerStatus.DONE;
		} catch (IllegalArgumentException e) {
			state = SerializerStatus.ERROR;
		}
	}

	void writeTo(DataOutputStream out) throws IOException {
		savedTime = System.currentTimeMillis();
		out.writeLong(savedTime);
		out.writeUTF(id);
		out.writeUTF(activityClassName);
		out.writeInt(options);
		out.writeUTF(shuffleMode.name());
		out.writeUTF(repeatMode.name());
		out.writeBoolean(autoAdvance);
		out.writeInt(items.size());
		for (AudioItem item : items) {
			out.writeUTF(item.getUrl());
			out.writeUTF(item.getTitle());
			out.writeUTF(item.getDescription());
			out.writeUTF(item.getType().name());
		}
	}
}

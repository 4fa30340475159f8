/*
 * Shows the playlist passed to setPlaylist, which also refreshes the list; with no playlist set
 * the count is zero. Each row shows the track's title. It also shows the name of the track's cache
 * state, but only when the activity's cache service is bound and knows that URL.
 */
package com.mivorio.dev294540.app280451;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The audio screen's rows: each track's title, and its state in the audio cache.
 */
class PlaylistAdapter extends BaseAdapter {
	private final Audio30822 activity;
	private Playlist playlist;

	PlaylistAdapter(Audio30822 activity) {
		this.activity = activity;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		// This needs a playlist to be set; while none is, getCount returns 0, so the list never
		// asks for an item.
		return playlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.audio30822_row, parent, false);
		String url = getItem(position).getUrl();
		((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
		((TextView) row.findViewById(R.id.state)).setText(activity.cacheService != null
				&& activity.cacheService.isKnown(url) ? activity.cacheService.getState(url).name() : "");
		return row;
	}
}

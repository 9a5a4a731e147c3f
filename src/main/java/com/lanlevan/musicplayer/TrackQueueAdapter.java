/*
 * Shows tracks as two-line rows of title and artist, reading the list it holds by reference.
 */
package com.lanlevan.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevan.model.Track;

import java.util.List;

/**
 * 音轨列表的适配器，每行显示音轨名和歌手
 */
public class TrackQueueAdapter extends BaseAdapter {
	Context context = null;
	List<Track> tracks = null;

	public TrackQueueAdapter(Context context, List<Track> tracks) {
		this.context = context;
		this.tracks = tracks;
	}

	public void setTracks(List<Track> tracks) {
		// Does not notify the list view; call notifyDataSetChanged afterwards for the new rows to
		// show.
		this.tracks = tracks;
	}

	@Override
	public int getCount() {
		return tracks == null ? 0 : tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return tracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows arrive as convertView; only a fresh row is inflated.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		Track track = tracks.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(track.title);
		((TextView) view.findViewById(android.R.id.text2)).setText(track.artist);
		return view;
	}
}

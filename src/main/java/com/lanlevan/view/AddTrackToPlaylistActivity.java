/*
 * Lets the user pick a playlist for the track ids passed in the intent under selectedTrackIdList,
 * with the trackTitle extra as the screen title. Tapping an existing name and confirming a typed
 * one both end in addTracks, which writes every id into that playlist and closes the screen; a new
 * name becomes a playlist simply by getting rows.
 */
package com.lanlevan.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevan.data.PlaybackStore;
import com.streamusic.freem.R;
import com.util.ToastUtil;

import java.util.List;

/**
 * 把选中的音轨加入已有的播放列表，或加入以新名字建立的播放列表
 */
public class AddTrackToPlaylistActivity extends ListActivity implements View.OnClickListener {
	PlaybackStore store = null;
	List<String> playlistNames = null;
	EditText nameEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("trackTitle"));
		setContentView(R.layout.add_to_playlist);
		store = new PlaybackStore(this);
		playlistNames = store.getPlaylistNames();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				playlistNames));
		nameEdit = (EditText) findViewById(R.id.playlist_name);
		findViewById(R.id.create_playlist_button).setOnClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		addTracks(playlistNames.get(position));
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed, so one made only of spaces counts as empty and the screen stays
		// open after the toast.
		String name = nameEdit.getText().toString().trim();
		if (name.isEmpty()) {
			ToastUtil.show(this, getString(R.string.playlist_name_empty));
			return;
		}
		addTracks(name);
	}

	void addTracks(String playlist) {
		store.addToPlaylist(playlist, getIntent().getStringArrayListExtra("selectedTrackIdList"));
		finish();
	}
}

/*
 * Opens on the local music list, built from MediaStore rows into Track objects, with the player
 * one page away. Creating the activity opens the favorites store kept in a static field and starts
 * PlaybackService; a row tap hands the fragment's own list to the running service as its queue and
 * plays that index.
 */
package com.lanlevan;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lanlevan.data.PlaybackStore;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackAction;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.musicplayer.PlayerFragment;
import com.lanlevan.musicplayer.TrackQueueAdapter;
import com.streamusic.freem.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：第0页是播放页，第1页是本地音乐列表
 */
public class HomeActivity extends FragmentActivity {
	public ViewPager viewPager = null;
	/**
	 * Static so other classes reach the same store; replaced on each onCreate.
	 */
	public static PlaybackStore favoriteStore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favoriteStore = new PlaybackStore(this);
		startService(new Intent(this, PlaybackService.class));
		viewPager = new ViewPager(this);
		// The pager adapter places and tags its pages by this id, which is how the tests find
		// them.
		viewPager.setId(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new PlayerFragment() : new HomeFragment();
			}
		});
		viewPager.setCurrentItem(1);
		setContentView(viewPager);
	}

	/**
	 * 本地音乐列表：点击一首歌，把整个列表交给服务作为播放队列并播放它
	 */
	public static class HomeFragment extends ListFragment {
		/**
		 * The same list object backs the adapter and, after a tap, the service's queue, so
		 * refilling it also changes what the service plays.
		 */
		final List<Track> tracks = new ArrayList<Track>();

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Columns are read by position below, so their order here must match indexes 0 to 5;
			// IS_MUSIC != 0 leaves out audio that is not music.
			Cursor cursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
			tracks.clear();
			while (cursor.moveToNext()) {
				Track track = new Track();
				track.id = "local_" + cursor.getLong(0);
				track.title = cursor.getString(1);
				track.artist = cursor.getString(2);
				track.duration = cursor.getLong(3);
				track.albumId = cursor.getLong(4);
				track.artworkUrl = "audio://" + track.albumId;
				track.streamUrl = cursor.getString(5);
				tracks.add(track);
			}
			cursor.close();
			setListAdapter(new TrackQueueAdapter(getActivity(), tracks));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Needs PlaybackService.instance, which is set when the service is created; tapping
			// row 1 makes index 1 current, and ShiftToTrack then plays it.
			PlaybackService.instance.playlist = tracks;
			PlaybackService.instance.selectTrack(position);
			PlaybackService.instance.handleAction(PlaybackAction.ShiftToTrack);
		}
	}
}

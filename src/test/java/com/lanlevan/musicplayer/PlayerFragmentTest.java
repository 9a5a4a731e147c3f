/*
 * Drives the real activity, service and player page under Robolectric and checks what a user would
 * see: texts, icons, toasts, started intents and stored rows. start seeds three songs, registers
 * 180000 ms of fake media for each stream so the shadow MediaPlayer can prepare it, and taps a
 * row, which makes that list the service's queue; ads are steered through the stub's static
 * NativeAd.fill and through the last load time in AdPrefs.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.view.AddTrackToPlaylistActivity;
import com.streamusic.freem.R;
import com.util.AdPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import util.lockscreen.SpeedChargingActivity;

/**
 * Runs each job of the player page through the app as Android joins it: songs on the device, the
 * service, the home page and the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
	HomeActivity activity = null;
	PlayerFragment player = null;

	// Puts three 3-minute songs on the device, starts the app, taps the given song on the home
	// page and shows the player page.
	void start(int tap) {
		for (int i = 0; i < 3; i++) {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "Song " + i);
			values.put(Media.ARTIST, "Artist " + i);
			values.put(Media.DURATION, 180000);
			values.put(Media.ALBUM_ID, i + 1);
			values.put(Media.IS_MUSIC, 1);
			values.put(Media.DISPLAY_NAME, "song" + i + ".mp3");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		}
		launch();
		HomeActivity.HomeFragment home = (HomeActivity.HomeFragment) fragment(1);
		for (int i = 0; i < 3; i++) {
			// Fake media is keyed by each track's own streamUrl, the value the service passes to
			// setDataSource.
			Track track = (Track) home.getListAdapter().getItem(i);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		home.getListView().performItemClick(null, tap, tap);
		show(0);
	}

	void launch() {
		// Robolectric's startService does not run a service, so it is created here to set
		// PlaybackService.instance.
		Robolectric.buildService(PlaybackService.class).create();
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		player = (PlayerFragment) fragment(0);
	}

	Fragment fragment(int page) {
		// Pager pages are tagged android:switcher:<pager id>:<position>; page 0 is the player and
		// page 1 the home list.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
	}

	void show(int page) {
		activity.viewPager.setCurrentItem(page);
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void wait(Duration duration) {
		// Unlike idle, this advances the main looper's clock, so timed events such as a track
		// finishing fire.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	void click(int id) {
		player.getView().findViewById(id).performClick();
		idle();
	}

	int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	String text(TextView view) {
		return view.getText().toString();
	}

	ViewGroup adContainer() {
		return (ViewGroup) player.getView().findViewById(R.id.ad_container);
	}

	@After
	public void noFill() {
		// fill is static and outlives a test, so it is reset after each one.
		NativeAd.fill = false;
	}

	@Test
	public void showsTrackInfoAndPosition() {
		start(1);
		assertEquals("Song 1", text(player.titleText));
		assertEquals("Artist 1", text(player.artistText));
		// Index 1 of three shows one-based as 2/3, and 180000 ms shows as 03:00.
		assertEquals("2/3", text(player.pageInfo));
		assertEquals("03:00", text(player.totalDuration));
	}

	@Test
	public void coverShowsAlbumArtOrFallback() throws Exception {
		Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		art.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
				Uri.parse("content://media/external/audio/albumart/1"), new ByteArrayInputStream(png.toByteArray()));
		start(0);
		// Covers load off the main thread, so this polls up to 200 times at 20 ms, idling the main
		// looper each time to deliver the result.
		for (int i = 0; i < 200 && player.coverImage.getDrawable() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(8, ((BitmapDrawable) player.coverImage.getDrawable()).getBitmap().getWidth());
		// Song 1 uses album 2, which has no stream registered, so the fallback cover is expected.
		click(R.id.button_next);
		for (int i = 0; i < 200 && icon(player.coverImage) != R.drawable.ic_fallback_cover; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(R.drawable.ic_fallback_cover, icon(player.coverImage));
	}

	@Test
	public void playPauseTogglesPlaybackAndIcon() {
		start(0);
		assertTrue(PlaybackService.instance.isPlaying());
		assertEquals(R.drawable.ic_pause, icon(player.playPauseButton));
		click(R.id.button_play_pause);
		assertFalse(PlaybackService.instance.isPlaying());
		assertEquals(R.drawable.ic_play_big, icon(player.playPauseButton));
		// The service stays prepared while paused, so this click resumes playback instead of
		// preparing again.
		click(R.id.button_play_pause);
		assertTrue(PlaybackService.instance.isPlaying());
		assertEquals(R.drawable.ic_pause, icon(player.playPauseButton));
	}

	@Test
	public void nextAndPreviousWrapRound() {
		start(2);
		// From index 2 of 3, next gives (2 + 1) % 3 = 0, shown as 1/3; previous then gives (0 - 1
		// + 3) % 3 = 2, shown as 3/3.
		click(R.id.button_next);
		assertEquals("1/3", text(player.pageInfo));
		assertEquals("Song 0", text(player.titleText));
		click(R.id.button_previous);
		assertEquals("3/3", text(player.pageInfo));
	}

	@Test
	public void seekBarMovesPlayback() {
		start(0);
		// Progress 500 of 1000 on a 180000 ms track should land near 90000 ms.
		player.onProgressChanged(player.seekBar, 500, true);
		wait(Duration.ofMillis(200));
		// Both the fragment's own looper and the main looper are run, so work queued on either is
		// done before the position is read.
		shadowOf(player.looper).idle();
		idle();
		assertEquals(90000, PlaybackService.instance.getPosition(), 100);
		assertEquals(500, player.seekBar.getProgress());
	}

	@Test
	public void cycleModeSwitchesIconAndWhatPlaysNext() {
		start(0);
		// Mode 0 becomes 1, repeat one: after 181 s the 180 s track ends and index 0 plays again,
		// still shown as 1/3.
		click(R.id.button_cycle_mode);
		assertEquals(R.drawable.repeat_once, icon(player.cycleModeButton));
		wait(Duration.ofSeconds(181));
		assertEquals("1/3", text(player.pageInfo));
		assertTrue(PlaybackService.instance.isPlaying());
		// Two more clicks pass through shuffle and return to list mode, so the next track end
		// moves from index 0 to 1.
		click(R.id.button_cycle_mode);
		assertEquals(R.drawable.shuffle, icon(player.cycleModeButton));
		click(R.id.button_cycle_mode);
		assertEquals(R.drawable.repeat, icon(player.cycleModeButton));
		wait(Duration.ofSeconds(181));
		assertEquals("2/3", text(player.pageInfo));
	}

	@Test
	public void favouriteAddsAndRemoves() {
		start(0);
		click(R.id.add_to_favorites_button);
		assertEquals(R.drawable.fav_anim, icon(player.favoriteButton));
		// Only the id is set, since isFavorite writes the stored time into the track it is given.
		Track stored = new Track();
		stored.id = PlaybackService.instance.currentTrack.id;
		assertTrue(HomeActivity.favoriteStore.isFavorite(stored));
		assertEquals(PlaybackService.instance.currentTrack.favoriteTime, stored.favoriteTime);
		// A second click removes the row, so isFavorite then finds nothing and sets favoriteTime
		// to null.
		click(R.id.add_to_favorites_button);
		assertEquals(R.drawable.fav, icon(player.favoriteButton));
		assertFalse(HomeActivity.favoriteStore.isFavorite(stored));
		assertNull(stored.favoriteTime);
	}

	@Test
	public void addToPlaylistStoresIdsAndRefusesEmptyName() {
		start(1);
		click(R.id.add_to_playlist_button);
		// The activity is built from the intent the player page started, which carries the current
		// title and ids.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AddTrackToPlaylistActivity add = Robolectric.buildActivity(AddTrackToPlaylistActivity.class, intent).setup().get();
		assertEquals("Song 1", add.getTitle().toString());
		add.findViewById(R.id.create_playlist_button).performClick();
		assertEquals(add.getString(R.string.playlist_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.playlist_name)).setText("Road");
		add.findViewById(R.id.create_playlist_button).performClick();
		assertTrue(add.isFinishing());

		// Road is now the only playlist, so tapping row 0 adds local_9 to it beside the first id.
		intent.putStringArrayListExtra("selectedTrackIdList", new ArrayList<String>(Arrays.asList("local_9")));
		add = Robolectric.buildActivity(AddTrackToPlaylistActivity.class, intent).setup().get();
		shadowOf(add.getListView()).performItemClick(0);
		Cursor cursor = HomeActivity.favoriteStore.getReadableDatabase().rawQuery(
				"SELECT track_id FROM playlist_tracks WHERE playlist = ? ORDER BY track_id", new String[] { "Road" });
		// Sorted by track_id, the first of the two rows is expected to be the current track's id.
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(PlaybackService.instance.currentTrack.id, cursor.getString(0));
		cursor.close();
	}

	@Test
	public void queueFlipsAndRowTapPlaysThatTrack() {
		start(0);
		click(R.id.show_list_button);
		assertEquals(1, player.viewFlipper.getDisplayedChild());
		assertEquals(3, player.trackList.getAdapter().getCount());
		player.trackList.performItemClick(null, 2, 2);
		idle();
		assertEquals("3/3", text(player.pageInfo));
		assertEquals("Song 2", PlaybackService.instance.currentTrack.title);
		click(R.id.back_button_playing_queue);
		assertEquals(0, player.viewFlipper.getDisplayedChild());
	}

	@Test
	public void shareSendsStoreLink() {
		start(0);
		click(R.id.button_share);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("market://details?id=com.streamusic.freem", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backReturnsToHomePage() {
		start(0);
		click(R.id.back_button);
		assertEquals(1, activity.viewPager.getCurrentItem());
	}

	@Test
	public void noFillShowsOtherNetworksAd() {
		start(0);
		// With fill false, the stub's loadAd reports onError, and the container is expected to
		// hold the one view that AdHelper.showNativeAd adds.
		assertEquals("Ad: " + SpeedChargingActivity.AdHelper.adUnitId, text((TextView) adContainer().getChildAt(0)));
	}

	@Test
	public void filledAdIsShownAndReusedForThirtyMinutes() {
		NativeAd.fill = true;
		start(0);
		assertEquals("Ad for " + PlayerFragment.PlayerAds.placementId,
				text((TextView) adContainer().findViewById(R.id.nativeAdTitle)));
		// fill is now false, so a title still showing after leaving and returning means the loaded
		// ad was reused, not reloaded.
		NativeAd.fill = false;
		show(1);
		show(0);
		assertNotNull(adContainer().findViewById(R.id.nativeAdTitle));
		// Backdating the last load by 31 minutes, 1860000 ms, passes thirty minutes, so returning
		// is expected to reload, get no fill and drop the native ad.
		AdPrefs.getInstance(activity).setLastLoadTime(System.currentTimeMillis() - 31 * 60 * 1000L);
		show(1);
		show(0);
		assertNull(adContainer().findViewById(R.id.nativeAdTitle));
	}

	@Test
	public void emptyQueueShowsTip() {
		// Without start the service's queue is still null, so opening the player page is expected
		// to show the empty-queue toast.
		launch();
		show(0);
		assertEquals(activity.getString(R.string.player_empty_tip), ShadowToast.getTextOfLatestToast());
	}
}

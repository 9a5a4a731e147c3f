/*
 * Plays one queue through a single MediaPlayer prepared asynchronously: play resets the player,
 * starts preparation and pushes track details to the registered fragment, onPrepared starts the
 * sound, and onCompletion picks the next index by cycle mode. Other classes reach the service
 * through the static instance and may replace playlist directly.
 */
package com.lanlevan.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lanlevan.model.Track;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * 播放服务：用一个MediaPlayer播放队列中的音轨，状态变化时回调已注册的PlayerFragment
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	public static PlaybackService instance = null;
	public static PlayerFragment playerFragment = null;

	public List<Track> playlist = null;
	public int currentIndex = -1;
	public int cycleMode = 0; // 0 列表循环，1 单曲循环，2 随机播放
	public Track currentTrack = null;

	MediaPlayer player = null;
	boolean preparing = false;
	/**
	 * Cleared before each reset, so getPosition, seek and isPlaying never query a player that is
	 * not prepared.
	 */
	boolean prepared = false;
	final Random random = new Random();

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public boolean isPreparing() {
		return preparing;
	}

	public int getPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}

	public Track selectTrack(int index) {
		currentIndex = index;
		return playlist.get(index);
	}

	/**
	 * @param progress 当前音轨的千分之几，与进度条一致
	 */
	public void seek(int progress) {
		if (prepared) {
			// The product is taken as long because 1000 times a duration above about 2147483 ms
			// would pass the int range. Progress 500 on a 180000 ms track seeks to 90000 ms.
			player.seekTo((int) ((long) progress * player.getDuration() / 1000));
		}
	}

	public void handleAction(PlaybackAction action) {
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		switch (action) {
			case PlayPause:
				if (isPlaying()) {
					player.pause();
					notifyPlayState();
				} else if (prepared) {
					player.start();
					notifyPlayState();
				} else {
					// Nothing is prepared yet, or the last preparation failed, so the current
					// index is prepared from scratch.
					play(currentIndex);
				}
				break;
			case PreviousTrack:
				play(nextIndex(-1));
				break;
			case NextTrack:
				play(nextIndex(1));
				break;
			case SwitchCycleMode:
				cycleMode = (cycleMode + 1) % 3;
				if (hasPlayerFragment()) {
					playerFragment.updateRepeatIcon();
				}
				break;
			case ShiftToTrack:
				play(currentIndex);
				break;
		}
	}

	// 随机模式下任选一首，否则按step前后移动并循环
	int nextIndex(int step) {
		int size = playlist.size();
		if (cycleMode == 2) {
			return random.nextInt(size);
		}
		// Adding size keeps a step of -1 from going negative: from index 0 of 3 it gives (0 - 1 +
		// 3) % 3 = 2, and from index 2 a step of 1 gives 0.
		return (currentIndex + step + size) % size;
	}

	void play(int index) {
		currentIndex = index;
		currentTrack = playlist.get(index);
		prepared = false;
		preparing = true;
		// reset returns the player to its idle state, the only state in which setDataSource may be
		// called.
		player.reset();
		try {
			player.setDataSource(currentTrack.streamUrl);
			player.prepareAsync();
		} catch (IOException e) {
			preparing = false;
		}
		if (hasPlayerFragment()) {
			playerFragment.updateTrackInfo(currentTrack);
			playerFragment.updateQueueInfo();
			playerFragment.refreshCover();
			playerFragment.updateFavoriteIcon();
			playerFragment.updateQueue();
		}
		notifyPlayState();
	}

	// 播放页的Activity被销毁后不再回调它
	boolean hasPlayerFragment() {
		return playerFragment != null && playerFragment.isAdded();
	}

	void notifyPlayState() {
		if (hasPlayerFragment()) {
			playerFragment.updatePlayButton();
			playerFragment.updateProgress();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparing = false;
		prepared = true;
		mp.start();
		notifyPlayState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Repeat-one replays the same index; list and shuffle modes move on through nextIndex.
		play(cycleMode == 1 ? currentIndex : nextIndex(1));
	}
}

/*
 * Drives the now-playing screen: it reads state from the static PlaybackService.instance, renders
 * title, cover, progress, queue and control icons, and sends button, list and seek-bar input back
 * to the service as PlaybackAction calls. Each public update method returns early while the
 * fragment is hidden and posts its view work to the UI thread. A private HandlerThread carries
 * delayed progress ticks and debounced seeks. setUserVisibleHint registers the fragment with the
 * service and triggers a full refresh and an ad load. The nested PlayerAds keeps one preloaded
 * native ad and its bound view in static fields and reuses them for up to 30 minutes.
 */
package com.lanlevan.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.data.PlaybackStore;
import com.lanlevan.model.Track;
import com.lanlevan.view.AddTrackToPlaylistActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.streamusic.freem.R;
import com.util.AdPrefs;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.lockscreen.SpeedChargingActivity;

/**
 * 该类代表正在播放的音轨， 该类直接与PlaybackService交互
 */
@SuppressLint("ValidFragment")
public class PlayerFragment extends Fragment implements Handler.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	PlaybackStore dataStore = null;
	ProgressBar progressBar = null;
	TextView topBarTitle = null;
	TextView titleText = null;
	TextView artistText = null;
	TextView pageInfo = null;
	TextView permalinkText = null;
	View scTitle = null;
	View scLogo = null;
	ViewFlipper viewFlipper = null;
	ImageView coverImage = null;
	ListView trackList = null;
	TrackQueueAdapter queueAdapter = null;
	ImageButton favoriteButton = null;
	ImageButton addToPlaylistButton = null;
	TextView currentDuration = null;
	TextView totalDuration = null;
	SeekBar seekBar = null;
	ImageButton cycleModeButton = null;
	ImageButton playPauseButton = null;

	/**
	 * Receives either the ads SDK view or the fallback ad shown by SpeedChargingActivity.AdHelper;
	 * its children are replaced on each showAd call.
	 */
	private LinearLayout adContainer;
	boolean shown = false;
	/**
	 * Set by setUserVisibleHint; while true the update methods return without touching views.
	 */
	private boolean hidden;
	/**
	 * True while the user's finger is on the seek bar, so progress ticks do not move the thumb
	 * under the finger.
	 */
	private boolean seeking = false;
	/**
	 * Shared buffer for DateUtils.formatElapsedTime; it is only used inside UI-thread code, so
	 * calls never overlap.
	 */
	private final StringBuilder timeBuilder = new StringBuilder();
	/**
	 * Current track length in milliseconds, used to convert between play position and the 0–1000
	 * seek bar scale; 0 means unknown, and progress then shows 0.
	 */
	private long trackDuration;
	int rewindStepMs = 5000;
	int forwardStepMs = 5000;

	/**
	 * Looper of the low-priority HandlerThread created in onCreate; it is quit in onDestroy.
	 */
	protected Looper looper;
	protected Handler handler;

	public PlayerFragment() {

	}

	/**
	 * 分享app的方法
	 *
	 * @param act
	 *            从该activity进行的分享
	 */
	public static void shareApp(Context act) {
		try {
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Failures such as
			// no app handling ACTION_SEND are caught and only printed.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String downLoadLink = "market://details?id=" + act.getPackageName();
			intent.putExtra(Intent.EXTRA_TEXT, downLoadLink);
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAd(final NativeAd ad, View preloadedView) {
		// A preloaded view already has this ad bound, so inflating and binding happen only when
		// none was handed over.
		View adView = preloadedView;
		if (adView == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			adView = inflater.inflate(R.layout.facebook_ad_big, null);
			PlayerAds.bindAdViews(getContext(), ad, adView);
		}

		adContainer.removeAllViews();
		adContainer.addView(adView);
		// Replaces any load listener on this ad with empty callbacks, so later events from it
		// trigger nothing here.
		ad.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		// Starts loading the next ad right away, so a later loadAd can use the cache instead of a
		// fresh request.
		PlayerAds.preloadAd(getContext());

	}

	private void updateCover() {
		Track track = PlaybackService.instance.currentTrack;
		// A null artworkUrl falls back to the default cover even for local tracks, because the
		// check runs before the local branch.
		if (track == null || track.artworkUrl == null) {
			coverImage.setImageResource(R.drawable.ic_fallback_cover);
		} else {
			if (track.id.startsWith("local_")) {
				ImageLoader.getInstance().displayImage("audio://" + track.albumId, coverImage,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl, coverImage,
						AppApplication.displayOptions);
			}
		}
	}

	private void loadAd() {
		if (AppApplication.isAdEnabled(false)) {
			// Returns null when the cache is disabled, empty or older than 30 minutes. In that
			// case a new ad is requested, and the result is shown from its callback.
			NativeAd ad = PlayerAds.getAd(getContext());
			if (ad != null) {
				showAd(ad, PlayerAds.takeAdView());
			} else {
				ad = new NativeAd(getContext(), PlayerAds.placementId);
				AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
				AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						// If the ads SDK load fails, the same container is filled through
						// SpeedChargingActivity.AdHelper instead.
						SpeedChargingActivity.AdHelper.showNativeAd(getActivity(), adContainer,
								false, false,
								SpeedChargingActivity.AdHelper.adUnitId);
					}

					@Override
					public void onAdLoaded(Ad ad) {
						if (ad != null) {
							// Any exception while showing is caught and ignored, so a failed bind
							// leaves the container as it was.
							try {
								showAd((NativeAd) ad, null);
								Log.d("facebook", "loaded");
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}
				});
				ad.loadAd(NativeAd.MediaCacheFlag.ALL);
				Log.d("facebook", "load ad");
			}
		}
	}

	/**
	 * 更新播放按钮状态的方法
	 *
	 */
	public void updatePlayButton() {
		// Runs on the UI thread because the service may call this from other threads. Unlike the
		// other update methods, it is not skipped while hidden.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PlaybackService.instance.isPlaying()) {
					playPauseButton.setImageResource(R.drawable.ic_pause);
				} else if (PlaybackService.instance.isPreparing()) {
					playPauseButton
							.setImageResource(R.drawable.ic_pause_waiting);
				} else {
					playPauseButton.setImageResource(R.drawable.ic_play_big);
				}
			}
		});

	}

	/**
	 * 更新音轨信息的方法
	 *
	 */
	public void updateTrackInfo(final Track track) {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(track == null){
					// Duration is stored even when the views are not created yet, because seek and
					// progress math depend on it.
					trackDuration = 0L; // 音轨时长为零
				}else{
					trackDuration = track.duration; // 音轨时长

				}
				// titleText is null before onCreateView has run, for example when the service
				// pushes an update early.
				if(titleText != null){
					if (track == null) {
						titleText.setText(null); // 音轨名为空
						artistText.setText(null); // 音轨歌手信息为空
						totalDuration.setText(DateUtils.formatElapsedTime(0L));
					} else {
						titleText.setText(track.title);
						artistText.setText(track.artist);
						totalDuration.setText(DateUtils.formatElapsedTime(
								timeBuilder, track.duration / 1000));
					}
				}

				if(track!=null){
					if (track.id.startsWith("local_")) { // 音轨来自于本地
						// scLogo ends up invisible in both branches; only scTitle differs, shown
						// for non-local tracks.
						scLogo.setVisibility(View.INVISIBLE);
						scTitle.setVisibility(View.INVISIBLE);
					} else {
						scTitle.setVisibility(View.VISIBLE);
						scLogo.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	}

	public void updateQueueInfo() {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An index past the end, or no playlist, clears every field and shows the
				// empty-player toast.
				if (PlaybackService.instance.playlist == null
						|| PlaybackService.instance.currentIndex > PlaybackService.instance.playlist.size() - 1) {
					titleText.setText(null);
					artistText.setText(null);
					permalinkText.setText(null);
					currentDuration.setText(DateUtils.formatElapsedTime(0L));
					totalDuration.setText(DateUtils.formatElapsedTime(0L));
					pageInfo.setText(null);
					ToastUtil.show(getActivity(),
							getResources().getString(R.string.player_empty_tip));

				} else {
					// An index of -1 with a valid playlist leaves the fields unchanged.
					if (PlaybackService.instance.currentIndex != -1) {
						Track track = PlaybackService.instance.playlist
								.get(PlaybackService.instance.currentIndex);
						titleText.setText(track.title);
						artistText.setText(track.artist);
						permalinkText.setText(null);
						totalDuration.setText(DateUtils.formatElapsedTime(
								timeBuilder, track.duration / 1000));
						// Shows a 1-based position, e.g. currentIndex 2 in a list of 10 gives
						// "3/10".
						pageInfo.setText((PlaybackService.instance.currentIndex + 1) + "/"
								+ PlaybackService.instance.playlist.size());
					}
				}
			}
		});
	}

	public void updateProgress() {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 获得当前播放位置
				int playPosition = 0;
				if (PlaybackService.instance != null) {
					playPosition = PlaybackService.instance.getPosition();
				}
				if (!seeking) {
					// Scales to the seek bar's max of 1000, e.g. position 90000 ms of a 240000 ms
					// track gives 375. The long multiply avoids int overflow.
					seekBar.setProgress(trackDuration != 0 ? (int) (playPosition * 1000L / trackDuration)
							: 0);
				}
				currentDuration.setText(DateUtils.formatElapsedTime(
						timeBuilder, playPosition / 1000));
				if (PlaybackService.instance.isPlaying()) {
					// 在下一个整秒稍后再次刷新
					long delayMillis = 1000 + 50 - (playPosition % 1000);
					// Removing first keeps a single pending tick even when several callers start
					// the loop.
					handler.removeMessages(MSG_UPDATE_PROGRESS);
					handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
							delayMillis);
				}
			}

		});
	}

	/**
	 * 更新repeatType的方法
	 */
	// 根据cyclemode来设置循环模式按钮的显示样式
	public void updateRepeatIcon() {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Mode 1 shows the repeat-once icon, 2 the shuffle icon, and any other value the
				// repeat icon.
				if (PlaybackService.instance.cycleMode == 1) {
					cycleModeButton.setImageResource(R.drawable.repeat_once);
				} else if (PlaybackService.instance.cycleMode == 2) {
					cycleModeButton.setImageResource(R.drawable.shuffle);
				} else {
					cycleModeButton.setImageResource(R.drawable.repeat);
				}

			}
		});

	}

	/**
	 * 更新喜欢音乐的标识的方法
	 */
	// 通过判断音轨是否在喜爱列表，来设置音轨的收藏标识
	public void updateFavoriteIcon() {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Track track = PlaybackService.instance.getCurrentTrack();
				// Reads favorite state from the store, whereas the favorite button's click handler
				// decides by the track's favoriteTime field.
				if (HomeActivity.favoriteStore.isFavorite(track)) {
					favoriteButton.setImageResource(R.drawable.fav_anim);
				} else {
					favoriteButton.setImageResource(R.drawable.fav);
				}
			}
		});

	}

	/**
	 * 刷新音轨封面
	 */
	// 在UI线程中刷新封面
	public void refreshCover() {
		if (hidden) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCover();
			}
		});

	}

	/**
	 * 更新音轨列表的方法
	 */
	// 将播放列表设置到适配器并刷新
	public void updateQueue() {
		if (hidden) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hands the service's playlist list to the adapter, then redraws the queue view.
				queueAdapter.setTracks(PlaybackService.instance.playlist);
				queueAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 消息处理的方法
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the background HandlerThread. updateProgress then posts its view work back to
		// the UI thread.
		switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				updateProgress();
				break;
			case MSG_SEEK:
				// arg1 holds the seek bar progress on its 0–1000 scale, as put there by
				// onProgressChanged.
				PlaybackService.instance.seek(msg.arg1);
				updateProgress();
				break;
			default:
				return false;
		}
		return true;
	}

	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * 处理点击事件的方法
	 * 返回，播放控制，分享，喜爱，添加到播放列表
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button: {
				((HomeActivity) getActivity()).viewPager.setCurrentItem(1);
			}
			break;

			case R.id.button_previous: {
				PlaybackService.instance.handleAction(PlaybackAction.PreviousTrack);
			}
			break;

			case R.id.button_play_pause: {
				PlaybackService.instance.handleAction(PlaybackAction.PlayPause);
			}
			break;

			case R.id.button_next: {
				PlaybackService.instance.handleAction(PlaybackAction.NextTrack);
			}
			break;

			case R.id.show_list_button:
			case R.id.back_button_playing_queue:
			case R.id.show_list_button_playing_queue: {
				// Toggles the flipper between child 0, the player, and child 1, the queue. The
				// slide directions are mirrored so each view enters from the side the other left.
				if (!playlistShown) {
					Animation in = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_in_right);
					viewFlipper.setInAnimation(in);
					Animation out = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_out_left);
					viewFlipper.setOutAnimation(out);
					viewFlipper.setDisplayedChild(1);
					playlistShown = true;
				} else {
					Animation in = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_in_left);
					viewFlipper.setInAnimation(in);
					Animation out = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_out_right);
					viewFlipper.setOutAnimation(out);
					viewFlipper.setDisplayedChild(0);
					playlistShown = false;
				}
			}
			break;

			case R.id.button_share: {
				shareApp(getContext());
			}
			break;

			case R.id.button_cycle_mode: {
				PlaybackService.instance.handleAction(PlaybackAction.SwitchCycleMode);
			}
			break;

			case R.id.add_to_favorites_button: {
				// 得到播放服务实例
				if (PlaybackService.instance != null) {
					// 得到当前播放音轨
					Track track = PlaybackService.instance.getCurrentTrack();
					if (track != null) {
						// 并未收藏
						if (track.favoriteTime == null) {
							// favoriteTime null means not yet a favorite. It is set to the current
							// time in milliseconds as a string and saved as a one-item list.
							List<Track> tracks = new ArrayList<Track>();
							tracks.add(track);
							track.favoriteTime = String.valueOf(new Date().getTime());
							HomeActivity.favoriteStore.addFavorites(tracks);
							favoriteButton
									.setImageResource(R.drawable.fav_anim);
						} else {
							// Unfavoriting clears the field and removes by id, also as a one-item
							// list.
							List<String> trackIds = new ArrayList<String>();
							trackIds.add(track.id);
							track.favoriteTime = null;
							HomeActivity.favoriteStore.removeFavorites(trackIds);
							favoriteButton.setImageResource(R.drawable.fav);
						}
					}
				}

			}
			break;
			case R.id.add_to_playlist_button: {
				// 首先判断服务是否在运行
				if (PlaybackService.instance != null) {
					Track selectedTrack = PlaybackService.instance.getCurrentTrack();
					if (selectedTrack != null) {
						Intent intent = new Intent(getActivity(),
								AddTrackToPlaylistActivity.class);
						ArrayList<String> selectedTrackIdList = new ArrayList<String>(1);
						selectedTrackIdList.add(selectedTrack.id);

						// The id is sent both alone and as a one-element list, together with the
						// title for the target activity.
						intent.putExtra("trackId", selectedTrack.id);
						intent.putExtra("trackTitle", selectedTrack.title);
						intent.putStringArrayListExtra("selectedTrackIdList",
								selectedTrackIdList);
						startActivity(intent);
					}
				}
			}
			break;
		}

	}

	/**
	 * 初始化方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataStore = new PlaybackStore(getActivity());
		queueAdapter = new TrackQueueAdapter(getActivity(), null);
		prefs = getActivity().getSharedPreferences("playerService",
				Context.MODE_PRIVATE);
		// Lowest priority keeps progress ticks and seeks off the UI thread without competing with
		// playback. The looper must exist before any update or seek sends messages.
		HandlerThread thread = new HandlerThread(getClass().getName(),
				Process.THREAD_PRIORITY_LOWEST);
		thread.start();
		looper = thread.getLooper();
		handler = new Handler(looper, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 获得该Fragment对应的视图
		View playerView = inflater.inflate(R.layout.player, container, false);

		adContainer = (LinearLayout) playerView.findViewById(R.id.ad_container);
		topBarTitle = (TextView) playerView.findViewById(R.id.top_bar_title);
		scTitle = playerView.findViewById(R.id.sc_title);
		scLogo = playerView.findViewById(R.id.sc_logo);
		titleText = (TextView) playerView
				.findViewById(R.id.title);
		artistText = (TextView) playerView.findViewById(R.id.username);
		permalinkText = (TextView) playerView
				.findViewById(R.id.track_permalink_url);
		// Draws the permalink text underlined in the 60% white color.
		permalinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		permalinkText.getPaint().setColor(
				getResources().getColor(R.color.white60));
		pageInfo = (TextView) playerView.findViewById(R.id.page_info);
		viewFlipper = (ViewFlipper) playerView.findViewById(R.id.view_flipper);
		coverImage = (ImageView) playerView.findViewById(R.id.cover);
		trackList = (ListView) playerView.findViewById(R.id.track_list_view);
		trackList.setAdapter(queueAdapter);
		trackList.setSelector(R.color.list_trans);
		playerView.findViewById(R.id.back_button).setOnClickListener(this);
		playerView.findViewById(R.id.back_button_playing_queue)
				.setOnClickListener(this);
		playerView.findViewById(R.id.show_list_button).setOnClickListener(this);
		playerView.findViewById(R.id.show_list_button_playing_queue)
				.setOnClickListener(this);

		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// selectTrack returns the chosen track so the header can update before the service
				// shifts playback to it.
				Track track = PlaybackService.instance.selectTrack(position);
				updateTrackInfo(track);
				PlaybackService.instance.handleAction(PlaybackAction.ShiftToTrack);
			}
		});
		favoriteButton = (ImageButton) playerView
				.findViewById(R.id.add_to_favorites_button);
		favoriteButton.setOnClickListener(this);
		addToPlaylistButton = (ImageButton) playerView
				.findViewById(R.id.add_to_playlist_button);
		addToPlaylistButton.setOnClickListener(this);
		currentDuration = (TextView) playerView
				.findViewById(R.id.current_duration);
		totalDuration = (TextView) playerView.findViewById(R.id.total_duration);
		seekBar = (SeekBar) playerView.findViewById(R.id.seek_bar);
		// Sets the 0–1000 scale that updateProgress and onProgressChanged convert to and from
		// milliseconds.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(this);

		cycleModeButton = (ImageButton) playerView
				.findViewById(R.id.button_cycle_mode);
		cycleModeButton.setOnClickListener(this);
		playerView.findViewById(R.id.button_previous).setOnClickListener(this);
		playPauseButton = (ImageButton) playerView
				.findViewById(R.id.button_play_pause);
		playPauseButton.setOnClickListener(this);
		playerView.findViewById(R.id.button_next).setOnClickListener(this);
		playerView.findViewById(R.id.button_share).setOnClickListener(this);
		// onClick has no case for this id, so taps on the layout do nothing.
		playerView.findViewById(R.id.player_layout).setOnClickListener(this);
		return playerView;
	}

	@Override
	public void onDestroy() {
		// Stops the HandlerThread. Messages still queued, such as a pending seek, are dropped.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if (fromUser) {
			// Shows the target time while dragging, e.g. progress 375 on a 240000 ms track gives
			// 90000 ms, that is 90 s, "1:30".
			currentDuration.setText(DateUtils.formatElapsedTime(timeBuilder,
					(progress * trackDuration / 1000) / 1000));
			// Debounces the seek: each move cancels the previous request, so the service only
			// seeks once the thumb has stopped for 150 ms.
			handler.removeMessages(MSG_SEEK);
			handler.sendMessageDelayed(
					handler.obtainMessage(MSG_SEEK, progress, 0), 150);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;

	}

	/**
	 * 该方法在PlayerFragment可见性变化时刷新界面
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Registers this fragment with the service, then refreshes every view from the
			// service's current state, if the service exists.
			PlaybackService.playerFragment = this; // 只有在PlayerFragment可见时才设置PlaybackService的当前Fragment
			hidden = false;
			if (PlaybackService.instance != null) {
				updateCover();
				updateQueueInfo();
				updateProgress();
				updateRepeatIcon();
				updateFavoriteIcon();
				updateQueue();
				updateTrackInfo(PlaybackService.instance.getCurrentTrack());
				updatePlayButton();
			}
			loadAd();
		} else {
			hidden = true;
			// The hint can arrive before onCreateView. When hiding, the player page is restored
			// without animation.
			if (viewFlipper != null) {
				viewFlipper.setDisplayedChild(0);
				playlistShown = false;
			}
		}

	}

	SharedPreferences prefs = null;

	private boolean playlistShown = false;

	/**
	 * Message codes for the HandlerThread: a progress refresh, and a debounced seek that carries
	 * progress in arg1.
	 */
	private static final int MSG_UPDATE_PROGRESS = 10;
	private static final int MSG_SEEK = 11;

	public static class PlayerAds {
		/**
		 * Placement passed to every NativeAd created here and in loadAd.
		 */
		public static String placementId = "YOUR_PLACEMENT_ID";

		/**
		 * Last loaded ad and its bound view. They are replaced on each successful preload, and the
		 * load time is kept in AdPrefs for the 30-minute check.
		 */
		private static NativeAd nativeAd;
		private static View adView;

		public static View takeAdView() {
			// Clears the slot, so each preloaded view is handed out at most once and is not added
			// to two parents.
			View ret = adView;
			adView = null;
			return ret;
		}

		public static void preloadAd(final Context context) {
			try {
				AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
				AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
				AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_3");
				NativeAd ad = new NativeAd(context, placementId);
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
						try {

							// Stores the ad and binds a freshly inflated view in advance, so
							// showAd can add it without more work.
							nativeAd = (NativeAd) ad;
							adView = LayoutInflater.from(context).inflate(
									R.layout.facebook_ad_big, null);
							bindAdViews(context, nativeAd, adView);

							AdPrefs.getInstance(context).setLastLoadTime(System.currentTimeMillis());
						} catch (Exception e) {
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}
				});
				ad.loadAd(NativeAd.MediaCacheFlag.ALL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void bindAdViews(Context context, NativeAd ad, View adView) {
			// A null ad leaves the view untouched.
			if (ad != null) {
				ImageView adIcon = (ImageView) adView
						.findViewById(R.id.nativeAdIcon);
				TextView adTitle = (TextView) adView
						.findViewById(R.id.nativeAdTitle);
				Button adCallToAction = (Button) adView
						.findViewById(R.id.nativeAdCallToAction);
				MediaView adMedia = (MediaView) adView
						.findViewById(R.id.native_ad_media);
				ImageView adCover = (ImageView) adView
						.findViewById(R.id.nativeAdImage);

				ViewGroup adChoicesContainer = (ViewGroup) adView
						.findViewById(R.id.ad_choice_container);
				adMedia.setAutoplay(true);

				adTitle.setText(ad.getAdTitle());
				adCallToAction.setText(ad.getAdCallToAction());
				NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
				NativeAd.Image adCoverImage = ad.getAdCoverImage();
				int imageWidth = adCoverImage.getWidth();
				int imageHeight = adCoverImage.getHeight();
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);
				int displayWidth = outMetrics.widthPixels;
				// 按屏幕宽度（减去边距）等比缩放广告媒体视图
				int layoutWidth = (int) (displayWidth - 54 * outMetrics.density);
				int layoutHeight = (int) ((double) (displayWidth - 54 * outMetrics.density) / imageWidth * imageHeight);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth,
						layoutHeight);
				adMedia.setLayoutParams(layoutParams);
				// The static cover image is hidden; the media view shows the ad's media instead.
				adCover.setVisibility(View.GONE);
				adMedia.setNativeAd(ad);

				// Adds the AdChoices view only once, so rebinding a view does not stack
				// duplicates.
				if (adChoicesContainer.getChildCount() < 1)
					adChoicesContainer.addView(new AdChoicesView(context,
							ad, true));

				// Only the call-to-action button is registered, so only taps on it count as ad
				// clicks.
				ad.registerViewForInteraction(adCallToAction);
			}
		}

		public static NativeAd getAd(final Context context) {
			if (needsRefresh(context)) {
				return null;
			}
			return nativeAd;
		}

		// 缓存的广告不存在或超过30分钟时需要重新加载
		private static boolean needsRefresh(Context context) {
			// With caching disabled every call reports a refresh, so getAd always returns null.
			if (!AdPrefs.getInstance(context).isCacheEnabled()) {
				return true;
			}
			if (nativeAd == null) {
				return true;
			}
			long now = System.currentTimeMillis();
			long lastLoad = AdPrefs.getInstance(context).getLastLoadTime();

			long diffMs = now - lastLoad;
			// 1800000 ms is 30 minutes; an older ad is reloaded instead of reused.
			if (diffMs > 1800000L) {
				return true;
			} else {
				return false;
			}
		}
	}
}

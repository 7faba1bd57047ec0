/*
 * Plays a list of songs in the background through one MediaPlayer and keeps an ongoing
 * notification, broadcasts and sensor or phone-call reactions in step with it. A client binds,
 * hands over the list with setSongList, then picks a song with setSelectedSong. That call builds
 * the notification, then starts asynchronous preparation, and onPrepared starts playback. When a
 * song completes, onCompletion moves to the same song or the next one, so playback continues
 * without a client. songPos, mState, notificationView and mNotification are shared by every path,
 * and the notification must exist before updateNotification or updateRemoteView run, or they
 * relaunch the activity instead.
 */
package com.pelnotra.mp3player.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.helper.ShakeDetector;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;

import java.util.ArrayList;
import java.util.Random;

public class MusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * mState holds one of these or 0; 0 means no song has been started yet, and seekTo and
	 * playSong then start song 0 instead of resuming.
	 */
	private static final int STATE_PAUSED = 1;
	private static final int STATE_PLAYING = 2;
	// media player
	private MediaPlayer mPlayer;

	// song list
	private ArrayList<Song> mListSongs;

	// current position
	private int songPos = 0;

	// uri
	private Uri mSongUri;

	/**
	 * Sent about once a second by broadcastMediaPosition while the player is playing, with the
	 * extra "is_playing".
	 */
	public static final String BROADCAST_ACTION = "com.mp3player.musicplayertinj.musicplayer      .seekprogress";
	/**
	 * Sent by sendState whenever updateRemoteView finds a notification, with extras "show_playing"
	 * and "song_pos".
	 */
	public static final String BROADCAST_ACTION_STATE = "com.mp3player.musicplayertinj.musicplayer      .state";
	/**
	 * Each intent is created once in onCreate and reused, so each broadcast overwrites the extras
	 * of the previous one.
	 */
	private Intent seekIntent;
	private Intent stateIntent;
	/**
	 * Sampled only while playing, so getMediaMax returns the last duration seen, and 0 before the
	 * first one-second tick.
	 */
	private int mediaPosition;
	private int mediaMax;
	/**
	 * A no-argument Handler binds to the looper of the creating thread, which is the main thread
	 * for a service, so the progress ticks run there.
	 */
	private final Handler handler = new Handler();
	private Random rand;

	// notification
	public static int NOTIFICATION_ID = 11;
	private NotificationManager mManager;
	/**
	 * Null until showNotification first builds it; the update methods test it to decide between
	 * repainting and relaunching the activity.
	 */
	private Notification mNotification;

	/**
	 * One RemoteViews changed in place; changes reach the screen only when mNotification, which
	 * wraps it, is posted again with notify.
	 */
	private RemoteViews notificationView;

	// bind service
	private final IBinder musicBind = new PlayerBinder();

	private String bodyColor;

	/**
	 * Reused by every showNotification call, so each build starts from the settings of the
	 * previous one.
	 */
	private Notification.Builder notificationBuilder;
	/**
	 * Both are read from preferences in onCreate and written back by the toggle methods, so they
	 * survive a restart of the service.
	 */
	private boolean isRepeat;
	private boolean isShuffle;

	/**
	 * isCalling marks that a ringing call was seen, so an off-hook state that follows does not
	 * re-decide whether to pause; wasPlaying records whether a call paused playback, so idle knows
	 * to resume.
	 */
	private boolean isCalling;
	private boolean wasPlaying;
	private SharedPreferences sp;
	private NotificationManager notificationManager;

	private final String ACTION_STOP = "com.mp3player.musicplayertinj.musicplayer      .STOP";
	private final String ACTION_NEXT = "com.mp3player.musicplayertinj.musicplayer      .NEXT";
	private final String ACTION_PREVIOUS = "com.mp3player.musicplayertinj.musicplayer      .PREVIOUS";
	private final String ACTION_PAUSE = "com.mp3player.musicplayertinj.musicplayer      .PAUSE";
	private final String ACTION_PLAY = "com.mp3player.musicplayertinj.musicplayer      .PLAY";

	private static final int REQUEST_CODE_PAUSE = 101;
	private static final int REQUEST_CODE_PREVIOUS = 102;
	private static final int REQUEST_CODE_NEXT = 103;
	private static final int REQUEST_CODE_STOP = 104;
	private static final int REQUEST_CODE_PLAY = 105;

	// sensor
	private SensorManager mSensorManager;
	private Sensor mProximity;
	private Sensor mAccelerometer;
	private boolean isSensorOn;
	private boolean isSensorShakeOn;
	private boolean isSensorProximityOn;
	/**
	 * prevSensorState is true between a "near" reading and the following "far" reading; startTime
	 * holds when "near" was seen.
	 */
	private boolean prevSensorState;
	private long startTime;
	private long endTime;
	private long estimatedTime;

	private ShakeDetector mShakeDetector;
	/**
	 * Copied into the static ShakeDetector.SHAKE_THRESHOLD_GRAVITY, so the level applies to every
	 * ShakeDetector in the process.
	 */
	private float shakeSensorLevel;

	/**
	 * The same instance must be passed to listen with LISTEN_NONE in onDestroy to stop call-state
	 * callbacks, which is why it is a field.
	 */
	private final TeleListener teleListener = new TeleListener();
	// Songs that failed to start in a row; startSong stops skipping once every song has failed.
	private int failedStarts = 0;

	/**
	 * Set to STATE_PLAYING by startSong and by playSong, and to STATE_PAUSED by pauseSong.
	 */
	private int mState = 0;// not playing

	public MusicService() {

	}

	/**
	 * Clients in the same process cast the result to PlayerBinder and call getService to get this
	 * instance directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	/**
	 * Reads the player on each call, unlike getMediaMax, which returns the value sampled by the
	 * progress tick.
	 */
	public int getDuration() {
		return mPlayer.getDuration();
	}

	public int getSongPos() {
		return songPos;
	}

	public int getMediaPosition() {
		return mPlayer.getCurrentPosition();
	}

	public int getMediaMax() {
		return mediaMax;
	}

	/**
	 * An IllegalStateException, such as one thrown after onDestroy has released the player, is
	 * reported as not playing.
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = mPlayer.isPlaying();
		} catch (IllegalStateException e) {
		}
		return isPlaying;
	}

	/**
	 * Needs setSongList first, because mListSongs starts as null.
	 */
	public int getSongCount() {
		return mListSongs.size();
	}

	/**
	 * Preferences are read before the sensors are registered, because the flags decide which
	 * listeners to register.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		sp = getSharedPreferences(this.getString(R.string.preference_file_key),
				Context.MODE_PRIVATE);

		isShuffle = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .is_shuffle", false);
		isRepeat = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .is_repeat", false);

		isSensorOn = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_on", false);
		isSensorShakeOn = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_on", true);
		isSensorProximityOn = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_proximity_on", true);

		shakeSensorLevel = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level", 3);

		// random
		rand = new Random();

		// create the intent
		seekIntent = new Intent(BROADCAST_ACTION);
		stateIntent = new Intent(BROADCAST_ACTION_STATE);

		wasPlaying = false;
		isCalling = false;

		// create player
		mPlayer = new MediaPlayer();

		// Wake mode and stream type are set before any data source, and reset() in startSong keeps
		// these settings.
		initPlayer();

		// Registered once here; startSong sets the prepared listener again before each
		// prepareAsync.
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);

		// Notification
		notificationBuilder = new Notification.Builder(getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationView = new RemoteViews(getPackageName(),
				R.layout.notification_mediacontroller);

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
		// stored colour makes onCreate fail.
		bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body",
				getResources().getString(R.string.default_body_color));

		if(notificationView != null) {
			if (bodyColor != null) {
				notificationView.setInt(R.id.notification_layout,
						"setBackgroundColor", Color.parseColor(bodyColor));
			}
		}

		prevSensorState = false;
		estimatedTime = 0;
		startTime = 0;
		endTime = 0;

		// create sensor
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// A detected shake advances like the next button, including shuffle and wrap-around.
		mShakeDetector = new ShakeDetector();
		mShakeDetector
				.setOnShakeListener(new ShakeDetector.OnShakeListener() {
					@Override
					public void onShake(int count) {
						nextSong();
					}
				});
		
		// Set before the accelerometer listener is registered, so the first readings are judged
		// against the stored level.
		ShakeDetector.SHAKE_THRESHOLD_GRAVITY = shakeSensorLevel;
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// The master switch and the per-sensor switch must both be on; each defaults as read
		// above, so a fresh install registers neither.
		if (isSensorOn && isSensorProximityOn) {
			mSensorManager.registerListener(proximitySensorEventListener,
					mProximity, SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (isSensorOn && isSensorShakeOn) {
			mSensorManager.registerListener(mShakeDetector, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
		}

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Call after the stored body colour changes; the new colour shows only once a notification
	 * exists to post again.
	 */
	public void setTheme() {

		bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body",
				getResources().getString(R.string.default_body_color));

		if(notificationView != null) {
			notificationView.setInt(R.id.notification_layout,
					"setBackgroundColor", Color.parseColor(bodyColor));
		}

		if (mNotification != null) {
			notificationManager.notify(NOTIFICATION_ID, mNotification);
		}

	}

	/**
	 * Call after the sensor preferences change; each listener is registered when both its flags
	 * are on and unregistered otherwise, so toggles take effect without restarting the service.
	 */
	public void checkSensor() {
		isSensorOn = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_on", false);
		isSensorShakeOn = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_on", true);
		isSensorProximityOn = sp.getBoolean(
				"com.mp3player.musicplayertinj.musicplayer      .sensor_proximity_on", true);

		shakeSensorLevel = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level", 3);
		ShakeDetector.SHAKE_THRESHOLD_GRAVITY = shakeSensorLevel;

		if (isSensorOn && isSensorProximityOn) {
			mSensorManager.registerListener(proximitySensorEventListener,
					mProximity, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			mSensorManager.unregisterListener(proximitySensorEventListener);
		}

		if (isSensorOn && isSensorShakeOn) {
			mSensorManager.registerListener(mShakeDetector, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
		} else {
			mSensorManager.unregisterListener(mShakeDetector);
		}
	}

	/**
	 * Each call posts to a new Handler and keeps no reference, so earlier timers are not cancelled
	 * and each one pauses when it fires; for example, setTimer(60000) pauses one minute later. It
	 * must be called on a thread with a looper.
	 */
	public void setTimer(long milliSeconds) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pauseSong();
			}
		}, milliSeconds);
	}

	/**
	 * Handles the notification button intents built in showNotification; a null intent, an empty
	 * action or an unknown action does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			
			if (!TextUtils.isEmpty(action)) {
				
				if (action.equals(ACTION_PAUSE)) {

					pauseSong();
				} else if (action.equals(ACTION_NEXT)) {
					nextSong();
				} else if (action.equals(ACTION_PREVIOUS)) {
					previousSong();
				} else if (action.equals(ACTION_STOP)) {
					stopSong();
					stopSelf();
				} else if (action.equals(ACTION_PLAY)) {
					playSong();
				}

			}
		}

		// The base class supplies the restart mode, so no mode is chosen here.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The player stays: the service may run on unbound, driven by its notification and sensors,
	 * and onDestroy releases it. Returning false means onRebind is never called for a later
	 * client.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * Repeat replays songPos through setSelectedSong; otherwise nextSong wraps from the last song
	 * to the first or picks a random one when shuffle is on.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// autoplay next song
		if (isRepeat) {
			repeatSong();
		} else {
			nextSong();
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion after the error, so a failing song moves
	 * on like a finished one.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Runs when prepareAsync finishes; until then mState already says playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mPlayer.start();
	}

	private void initPlayer() {
		mPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * reset() lets setDataSource run from any player state. Playback starts in onPrepared once
	 * prepareAsync finishes. A failure skips to the next song, in list or shuffle order, until as
	 * many songs as the list holds have failed in a row.
	 */
	public void startSong(Uri songuri, String songName) {
		// Set before preparation finishes, so a proximity toggle during loading is treated as a
		// pause.
		mState = STATE_PLAYING;//playing

		mSongUri = songuri;
		try {
			mPlayer.reset();
			mPlayer.setDataSource(getApplicationContext(), mSongUri);

			mPlayer.setOnPreparedListener(this);
			mPlayer.prepareAsync();

			updateNotification(songName);

			// Restarts the one-second progress tick for the new song.
			setupHandler();
			failedStarts = 0;
		} catch (Exception e) {
			Log.e("MUSIC SERVICE", "Error setting data source", e);
			// Example with three songs that all fail: the counter goes 1, then 2, each time
			// calling nextSong, which calls back into startSong; at 3 it is no longer below the
			// size, so it resets to 0 and the chain stops.
			if (++failedStarts < mListSongs.size()) {
				nextSong();
			} else {
				failedStarts = 0;
			}
		}
	}

	/**
	 * Removing first keeps a single ticking chain; without it, each started song would add another
	 * runnable and the broadcasts would multiply.
	 */
	private void setupHandler() {
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}

	/**
	 * This reschedules itself until setupHandler or onDestroy removes it.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {
		// Posting itself again after each broadcast makes a tick about every second.
		public void run() {
			broadcastMediaPosition();
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Nothing is broadcast while paused or preparing. Exceptions, such as those from a released
	 * player, are swallowed so the tick continues.
	 */
	private void broadcastMediaPosition() {
		try {
			if (mPlayer.isPlaying()) {
				mediaPosition = mPlayer.getCurrentPosition();
				mediaMax = mPlayer.getDuration();
				seekIntent.putExtra("is_playing", mPlayer.isPlaying());
				
				sendBroadcast(seekIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * showPlay true means playback is paused and the play button is visible.
	 */
	private void sendState(boolean showPlay) {
		stateIntent.putExtra("show_playing", showPlay);
		stateIntent.putExtra("song_pos", songPos);
		sendBroadcast(stateIntent);
	}

	/**
	 * Callers get the live player and share its state with this service.
	 */
	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	/**
	 * Returns the new value; commit writes the preference synchronously before returning.
	 */
	public boolean turnShuffleOnOff() {
		
		if (isShuffle) {
			isShuffle = false;
		} else {
			isShuffle = true;
		}

		// save on preferences
		SharedPreferences sp = this.getSharedPreferences(this.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .is_shuffle", isShuffle);
		editor.commit();

		return isShuffle;
	}

	// turn repeat
	public boolean turnRepeatOnOff() {
		if (isRepeat) {
			isRepeat = false;
		} else {
			isRepeat = true;
		}
		// save on preferences
		SharedPreferences sp = this.getSharedPreferences(this.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .is_repeat", isRepeat);
		editor.commit();
		
		return isRepeat;
	}

	/**
	 * The notification is cancelled before System.exit, because the process and everything in it
	 * end here.
	 */
	public void stopSong() {
		mPlayer.stop();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(MusicService.NOTIFICATION_ID);
		System.exit(0);
	}

	/**
	 * Without a song list there is nothing to replay, so the activity is launched to supply one.
	 */
	public void repeatSong() {

		if (mListSongs != null) {
			setSelectedSong(songPos, NOTIFICATION_ID);
			updateRemoteView(false);
		} else {
			restartApp();
		}

	}

	/**
	 * Example with four songs: position 3 wraps to 0, and position 1 becomes 2.
	 */
	public void nextSong() {

		if (mListSongs != null) {
			if (isShuffle) {
				songPos = getRandomSongPosition(songPos);
			} else if (songPos == mListSongs.size() - 1) {
				songPos = 0;
			} else {
				songPos++;
				// Catches a position left beyond a shorter list: with position 5 and three songs,
				// the increment gives 6, which wraps to 0. With an empty list the same path gives
				// 0, and setSelectedSong then relaunches the activity.
				if(songPos >=  mListSongs.size()) {
					songPos = 0;
				}
			}
			setSelectedSong(songPos, NOTIFICATION_ID);
			updateRemoteView(false);
		} else {
			restartApp();
		}
		
		
	}

	/**
	 * Looks the playlist up by name and creates it on first use, then looks it up again to get the
	 * new id.
	 */
	private void addToRecentlyPlayList(int position) {
		
		long playListID = Playlist.getPlaylistIdByName(this, Playlist.RECENTLY_PLAYED);
		if (playListID == Playlist.NO_PLAYLIST_FOUND) {
			Playlist.createRecentlyPlayList(this);
			playListID = Playlist.getPlaylistIdByName(this, Playlist.RECENTLY_PLAYED);
		}

		Playlist.addToRecentlyPlayList(this.getContentResolver(),
				mListSongs.get(position).getSongId(), playListID);
	}

	/**
	 * Example with four songs: position 0 goes to 3, and position 2 goes to 1.
	 */
	public void previousSong() {

		if (mListSongs != null) {
			if (isShuffle) {
				songPos = getRandomSongPosition(songPos);
			} else if (songPos == 0) {
				songPos = mListSongs.size() - 1;
			} else {
				songPos--;
				// Clamps a position left beyond a shorter list: position 7 with three songs
				// becomes 6, then 2.
				if(songPos >=  mListSongs.size()) {
					songPos = mListSongs.size() - 1;
				}
			}
			setSelectedSong(songPos, NOTIFICATION_ID);
			updateRemoteView(false);
		} else {
			restartApp();
		}

		
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
	 */
	public void restartApp() {
		Intent activityIntent = new Intent(this, Mp3PlayerActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(activityIntent);
	}

	/**
	 * Lists of 0 or 1 songs return the current position unchanged; otherwise it draws again until
	 * the result differs, so with two songs position 0 always becomes 1.
	 */
	private int getRandomSongPosition(int currentSongPosition) {
		int newSong = currentSongPosition;

		if (mListSongs.size() > 1) {
			
			while (newSong == currentSongPosition) {
				newSong = rand.nextInt(mListSongs.size());
			}
		}
		
		return newSong;
	}

	/**
	 * When no song has started, song 0 is started first and the seek then applies to the player
	 * being prepared. Exceptions from the seek are swallowed.
	 */
	public void seekTo(int progress) {

		if(mState == 0) {
			// not playing yet, start the first song
			setSelectedSong(0, NOTIFICATION_ID);
		}

		try {
			mPlayer.seekTo(progress);
		} catch (Exception e) {
		}
	}

	/**
	 * Only a null player relaunches the activity; a pause that throws is swallowed, and the state
	 * and buttons still switch to paused.
	 */
	public void pauseSong() {
		if (mPlayer != null) {
			try {
				mPlayer.pause();
			} catch (IllegalStateException e) {
			}
			updateRemoteView(true);
			mState = STATE_PAUSED;
		} else {
			Log.d("restart_pauseSong", "mPlayer = null");
			restartApp();
		}
	}

	/**
	 * After the first start this resumes the current player rather than restarting the song; the
	 * buttons then switch to showing pause.
	 */
	public void playSong() {
		if(mState == 0) {
			// not playing yet, start the first song
			setSelectedSong(0, NOTIFICATION_ID);
		} else {
			try {
				mPlayer.seekTo(mPlayer.getCurrentPosition());
				mPlayer.start();
				mState = STATE_PLAYING;
			} catch (IllegalStateException e) {
		
			}
		}
		
		updateRemoteView(false);
	}

	public void setSongURI(Uri uri) {
		mSongUri = uri;
	}

	/**
	 * songPos and the static NOTIFICATION_ID change before any check. A null list does nothing
	 * more; an index past the end or an empty list relaunches the activity.
	 */
	public void setSelectedSong(int pos, int notificationId) {
		songPos = pos;
		NOTIFICATION_ID = notificationId;

		if (mListSongs != null) {

			if (songPos <= mListSongs.size() - 1) {
				if (mListSongs.size() > 0) {
					setSongURI(mListSongs.get(songPos).getSongUri());
					
					// The notification must be built before startSong, whose updateNotification
					// relaunches the activity when mNotification is null.
					showNotification();
					startSong(mListSongs.get(songPos).getSongUri(), mListSongs
							.get(songPos).getSongName());
					updateRemoteView(false);
					addToRecentlyPlayList(songPos);
				} else {
					restartApp();
				}
			} else {

				restartApp();
			}
		}
		
	}

	/**
	 * The list is stored by reference, so later changes made by the caller are seen here.
	 */
	public void setSongList(ArrayList<Song> listSong) {
		this.mListSongs = listSong;
	}

	/**
	 * Requires a song list and a valid songPos. Each button gets its own request code, so the
	 * five PendingIntents stay separate. FLAG_UPDATE_CURRENT refreshes their extras.
	 */
	public void showNotification() {

		// Throws if no song list is set or songPos is outside it.
		notificationView.setTextViewText(R.id.notify_song_name, mListSongs.get(songPos).getSongName());

		// create pending intents
		Intent stopIntent = new Intent(ACTION_STOP, null, this, MusicService.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), REQUEST_CODE_STOP, stopIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notificationView.setOnClickPendingIntent(R.id.notify_btn_stop,
				pendingIntent);

		Intent previousIntent = new Intent(ACTION_PREVIOUS, null, this, MusicService.class);
		pendingIntent = PendingIntent.getService(getApplicationContext(),
				REQUEST_CODE_PREVIOUS, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationView.setOnClickPendingIntent(R.id.notify_btn_previous,
				pendingIntent);

		Intent nextIntent = new Intent(ACTION_NEXT, null, this, MusicService.class);
		pendingIntent = PendingIntent.getService(getApplicationContext(),
				REQUEST_CODE_NEXT, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationView.setOnClickPendingIntent(R.id.notify_btn_next,
				pendingIntent);

		Intent pauseIntent = new Intent(ACTION_PAUSE, null, this, MusicService.class);
		pendingIntent = PendingIntent.getService(getApplicationContext(),
				REQUEST_CODE_PAUSE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationView.setOnClickPendingIntent(R.id.notify_btn_pause,
				pendingIntent);

		Intent playIntent = new Intent(ACTION_PLAY, null, this, MusicService.class);
		pendingIntent = PendingIntent.getService(getApplicationContext(),
				REQUEST_CODE_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationView.setOnClickPendingIntent(R.id.notify_btn_play,
				pendingIntent);

		// when click the notification layout, activity will be opened
		Intent notificationIntent = new Intent(this, Mp3PlayerActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent intentBack = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// Ongoing, so the user cannot swipe it away; tapping it opens Mp3PlayerActivity through
		// intentBack.
		mNotification = notificationBuilder.setSmallIcon(R.drawable.app_ic)
				.setOngoing(true).setWhen(System.currentTimeMillis())
				.setContentIntent(intentBack).setContent(notificationView)
				.setDefaults(Notification.FLAG_NO_CLEAR).build();

		notificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Changes only the title text in the existing notification and posts it again.
	 */
	private void updateNotification(final String songName) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if(mNotification != null) {
			mNotification.contentView.setTextViewText(
					R.id.notify_song_name, songName);

			notificationManager.notify(NOTIFICATION_ID, mNotification);
		} else {
			Log.d("restart_updatenotif", "mNotification = null");
			restartApp();
		}
		
	}

	/**
	 * Toggles which of the play and pause buttons is visible; the state broadcast is sent only
	 * when a notification can be posted.
	 */
	private void updateRemoteView(boolean showPlay) {
		if (showPlay) {
			notificationView.setViewVisibility(R.id.notify_btn_play,
					View.VISIBLE);
			notificationView.setViewVisibility(R.id.notify_btn_pause,
					View.GONE);
		} else {
			notificationView
					.setViewVisibility(R.id.notify_btn_play, View.GONE);
			notificationView.setViewVisibility(R.id.notify_btn_pause,
					View.VISIBLE);
		}

		if(mNotification != null) {
			notificationManager.notify(NOTIFICATION_ID, mNotification);

			// send intent
			sendState(showPlay);

		} else {
			Log.d("restart_updateRemote", "mNotification = null");
			restartApp();
		}
		
	}

	/**
	 * getService returns the running service itself, not a proxy.
	 */
	public class PlayerBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * The sensors are unregistered by their current flags, which checkSensor keeps in line with
	 * what is registered. The tick is removed before release, and isPlaying catches the errors of
	 * the released player.
	 */
	@Override
	public void onDestroy() {
		if (isSensorOn && isSensorProximityOn) {
			mSensorManager.unregisterListener(proximitySensorEventListener);

		}

		if (isSensorOn && isSensorShakeOn) {
			mSensorManager.unregisterListener(mShakeDetector);
		}

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		handler.removeCallbacks(sendUpdatesToUI);
		mPlayer.release();
	}

	// sensor
	SensorEventListener proximitySensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int i) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A "near" reading toggles play and pause; a "far" reading counts only when it equals
			// the sensor's maximum range.
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (event.values[0] == 0) {
					// Near

					startTime = System.currentTimeMillis();

					if(mState == STATE_PLAYING) {
						pauseSong();
					} else {
						playSong();
					}
					prevSensorState = true;

				} else if (event.values[0] == event.sensor.getMaximumRange()) {
					// Far

					if (prevSensorState) {

						// Example: covered at 1000 ms and uncovered at 1500 ms gives 500, below
						// 800, so the song paused on cover is followed by a jump to the next song.
						endTime = System.currentTimeMillis();
						estimatedTime = endTime - startTime;

						// a quick wave over the sensor skips to the next song
						if (estimatedTime < 800) {
							nextSong();
						}

						
						prevSensorState = false;
						startTime = 0;
						endTime = 0;
						estimatedTime = 0;
					}
				}

			}

		}
	};

	// phone call
	private class TeleListener extends PhoneStateListener {
		/**
		 * Example: ringing while playing pauses and sets wasPlaying and isCalling; answering gives
		 * off-hook, which skips the check because isCalling is set; hanging up gives idle, which
		 * resumes.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if(wasPlaying) {
					playSong();
				}
				wasPlaying = false;
				isCalling = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				//incoming call
				if(isPlaying()) {
					pauseSong();
					wasPlaying = true;
				} else {
					wasPlaying = false;
					
				}
				isCalling = true;
				break;
			// Off-hook without ringing first, such as an outgoing call, decides here whether to
			// pause.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(!isCalling) {
					if(isPlaying()) {
						pauseSong();
						wasPlaying = true;
					} else {
						wasPlaying = false;
						
					}
				}
				break;
			}
		}
	}

}

/*
 * Drives video playback for one SurfaceView and its control bar, keeping one MediaPlayer per media
 * id in static maps so that a player, its prepared mark and its video size outlive the manager
 * that created them. start() either reuses a cached player or builds a new one and prepares it
 * asynchronously. onPrepared then sets the seek bar range and starts run(), which reposts itself
 * every 250 ms to update progress, time text and button visibility. The display is attached at
 * once if the surface exists; otherwise surfaceCreated attaches it later. onError drops the cached
 * entries and retries start() once, and releaseAll() frees every cached player.
 */
package com.obterio.module.mediaplayer.media.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.media.VideoMedia;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VideoManager implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, View.OnClickListener, Runnable,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = VideoManager.class.getSimpleName();

	/**
	 * Players keyed by media id and shared by every VideoManager instance; an entry stays until
	 * onError removes it or releaseAll clears the map.
	 */
	private static final HashMap<String, MediaPlayer> mMediaPlayers = new HashMap<String, MediaPlayer>();
	/**
	 * Last reported video width and height per media id, so a reused player can size the surface
	 * without waiting for a new size callback.
	 */
	private static final HashMap<String, int[]> mMediaPlayerSizes = new HashMap<String, int[]>();
	/**
	 * Ids whose player has reached onPrepared; run() only polls players listed here.
	 */
	private static final List<String> mMediaPlayersIsPrepared = new ArrayList<String>();

	private VideoMedia mVideoMedia;

	private final View mControls;
	private final boolean mKeepVideoAspect;
	/**
	 * Set when a player needs setDisplay but the surface does not exist yet; surfaceCreated
	 * consumes it.
	 */
	private boolean mMustSetDisplay;
	private boolean mIsSurfaceCreated;

	private final View mPlayButton, mPauseButton;
	private final SeekBar mSeekbar;
	private final TextView mTimeTextView;
	private final SimpleDateFormat mFormat;
	private final SurfaceView mSurfaceView;

	private MediaPlayer mMediaPlayer;
	private boolean mIsPlaying;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Limits onError to one retry in a row; onPrepared or a second error clears it.
	 */
	private boolean mIsRestarting;

	public VideoManager(SurfaceView surfaceView, View controls,
			boolean keepVideoAspect) {

		mControls = controls;
		mKeepVideoAspect = keepVideoAspect;

		mPlayButton = mControls.findViewById(R.id.play);
		mPauseButton = mControls.findViewById(R.id.pause);
		mSeekbar = (SeekBar) mControls.findViewById(R.id.progress);
		mTimeTextView = (TextView) mControls.findViewById(R.id.time);
		// Formats positions in milliseconds as minutes and seconds; the UTC zone keeps the local
		// offset out, so 75000 ms shows as 01:15.
		mFormat = new SimpleDateFormat("mm:ss");
		mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		mSurfaceView = surfaceView;
		mMustSetDisplay = false;
		mIsSurfaceCreated = false;

		// Registered in the constructor so surfaceCreated can attach a display that start() had to
		// defer.
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The check avoids duplicates, because start() also calls onPrepared directly for players
		// that were already prepared.
		if (!mMediaPlayersIsPrepared.contains(mVideoMedia.getId())) {
			mMediaPlayersIsPrepared.add(mVideoMedia.getId());
		}
		mIsRestarting = false;

		// mMediaPlayer is null after release() or onError; in that case the seek range and polling
		// are skipped.
		if (mMediaPlayer != null) {
			mSeekbar.setMax(mp.getDuration());
			// Starts the polling loop on the main-looper handler created in start().
			mHandler.post(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mIsSurfaceCreated = true;
		mSurfaceView.setWillNotDraw(false);

		// Attaches the display that start() deferred because the surface did not exist yet.
		if (mMediaPlayer != null && mMustSetDisplay) {
			mMediaPlayer.setDisplay(holder);
		}

		// Cleared whether or not a player was attached, so a later surface recreation does not
		// reattach on its own.
		mMustSetDisplay = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsSurfaceCreated = false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// The size is cached even if this manager's player was released, so a later start() for
		// the same id can reuse it.
		mMediaPlayerSizes.put(mVideoMedia.getId(), new int[] { width, height });

		if (mMediaPlayer != null) {
			// The surface view's measured size serves as the bounds for the fit.
			resizeSurfaceViewFor(mSurfaceView.getMeasuredWidth(),
					mSurfaceView.getMeasuredHeight());
		}
	}

	/**
	 * Fits the surface to the cached video size within width by height: it first takes the full
	 * width with a proportional height, then switches to the full height if the video is portrait
	 * or if the aspect must be kept and the height overflows. For a 1920x1080 video in 1080x600
	 * bounds with the aspect kept, the height is 1080*1080/1920 = 607, which is more than 600, so
	 * the result becomes width 600*1920/1080 = 1066 and height 600.
	 */
	private void resizeSurfaceViewFor(int width, int height) {

		if (null != mVideoMedia) {

			int[] videoSize = mMediaPlayerSizes.get(mVideoMedia.getId());

			if (videoSize != null) {

				int videoWidth = videoSize[0];
				int videoHeight = videoSize[1];

				// Zero dimensions are skipped so neither division below divides by zero.
				if (videoWidth > 0 && videoHeight > 0) {

					ViewGroup.LayoutParams videoParams = mSurfaceView
							.getLayoutParams();

					videoParams.width = width;
					videoParams.height = width * videoHeight / videoWidth;

					// Portrait video is always fitted to the height, whatever mKeepVideoAspect
					// says.
					if (videoWidth < videoHeight
							|| (mKeepVideoAspect && videoParams.height > height)) {
						videoParams.width = height * videoWidth / videoHeight;
						videoParams.height = height;
					}

					mSurfaceView.setLayoutParams(videoParams);
					mSurfaceView.requestLayout();
				}
			}
		}
	}

	/**
	 * Only drops this manager's references; the player stays in the static map, so a later start()
	 * with the same id reuses it.
	 */
	public void release() {
		mContext = null;
		mMediaPlayer = null;
	}

	public void stop() {

		Log.i(TAG, "media stop: "
				+ (mVideoMedia == null ? null : mVideoMedia.getTitle()));

		// Pauses rather than stops, so the player stays prepared and play() can resume it.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mIsPlaying = false;
			mMediaPlayer.pause();
			mPauseButton.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.VISIBLE);
			// Removing the posted runnable ends the polling loop.
			if (mHandler != null)
				mHandler.removeCallbacks(this);
		}
	}

	public void play() {

		Log.i(TAG, "media play: "
				+ (mVideoMedia == null ? null : mVideoMedia.getTitle()));

		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			mIsPlaying = true;
			mPauseButton.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.GONE);
			// Restarts polling at once; mHandler stays null until start() has run.
			if (mHandler != null)
				run();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPauseButton) {
			stop();
		} else if (v == mPlayButton) {
			play();
		}
	}

	@Override
	public void run() {

		// The loop ends by not reposting when the player is gone or not yet prepared.
		if (mMediaPlayer != null
				&& mMediaPlayersIsPrepared.contains(mVideoMedia.getId())) {
			try {

				int position = mMediaPlayer.getCurrentPosition();

				mSeekbar.setProgress(position);
				mTimeTextView.setText(mFormat.format(position));

				// The buttons follow both the flag and the player, so playback that ended by
				// itself shows the play button.
				if (mIsPlaying && mMediaPlayer.isPlaying()) {
					mPauseButton.setVisibility(View.VISIBLE);
					mPlayButton.setVisibility(View.GONE);
				} else {
					mPlayButton.setVisibility(View.VISIBLE);
					mPauseButton.setVisibility(View.GONE);
				}

				mHandler.postDelayed(this, 250);

			} catch (IllegalStateException ex) {
				Log.e(TAG, "Error in seek handler.", ex);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The fromUser filter keeps run()'s own setProgress calls from seeking the player.
		if (mMediaPlayer != null && fromUser) {
			mMediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Binds this manager to a media item; until it runs, mHandler is null and play() does not
	 * start polling.
	 */
	public void start(Context context, VideoMedia videoMedia) {

		mVideoMedia = videoMedia;
		mContext = context;
		// A handler on the main looper makes run() touch the views on the UI thread.
		mHandler = new Handler(context.getMainLooper());
		mSeekbar.setOnSeekBarChangeListener(this);
		mPlayButton.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);

		if (mMediaPlayers.containsKey(videoMedia.getId())) {

			mMediaPlayer = mMediaPlayers.get(videoMedia.getId());
			// Listeners are bound again because the cached player may still point at a previous
			// manager.
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);

			int[] size = mMediaPlayerSizes.get(mVideoMedia.getId());

			// With a known size the surface is resized now; otherwise it waits for the player's
			// size callback.
			if (size != null) {
				onVideoSizeChanged(mMediaPlayer, size[0], size[1]);
			} else {
				mMediaPlayer.setOnVideoSizeChangedListener(this);
			}

			if (mMediaPlayersIsPrepared.contains(videoMedia.getId())) {

				if (mIsSurfaceCreated) {
					mMediaPlayer.setDisplay(mSurfaceView.getHolder());
				} else {
					mMustSetDisplay = true;
				}

				// For an already prepared player, onPrepared is replayed to restore the seek range
				// and polling.
				onPrepared(mMediaPlayer);
				mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());

			} else {

				try {
					// A cached player that was not yet prepared is prepared again; any exception
					// goes through onError, which retries with a new player.
					mMediaPlayer.prepareAsync();

					if (mIsSurfaceCreated) {
						mMediaPlayer.setDisplay(mSurfaceView.getHolder());
					} else {
						mMustSetDisplay = true;
					}
				} catch (Exception e) {
					Log.w(TAG,
							"Error detected on prepareAsync on VideoManager / try catch add by KLM on 08/12/2015");
					onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
							MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
				}
			}

		} else {

			mMediaPlayer = new MediaPlayer();

			try {
				// If the data source fails, the player is released and start returns with
				// mMediaPlayer null and nothing cached.
				mMediaPlayer.setDataSource(context,
						Uri.parse(videoMedia.getPath()));
			} catch (IOException e) {
				Log.e(TAG, "Error getting media player data source.", e);
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}

			// Cached before preparation, so a start() for the same id before onPrepared reuses
			// this instance and prepares it again.
			mMediaPlayers.put(videoMedia.getId(), mMediaPlayer);

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(false);
			// A partial wake lock while playing needs the WAKE_LOCK permission.
			mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.prepareAsync();

			if (mIsSurfaceCreated) {
				mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			} else {
				mMustSetDisplay = true;
			}
		}
	}

	public boolean isPlaying() {

		Log.i(TAG, "media isPlaying: "
				+ (mVideoMedia == null ? null : mVideoMedia.getTitle()));

		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * After this every cached player is released and the next start() builds new ones; managers
	 * that still hold a player in mMediaPlayer keep the released instance.
	 */
	public static void releaseAll() {

		for (MediaPlayer mediaPlayer : mMediaPlayers.values()) {
			mediaPlayer.release();
		}

		mMediaPlayersIsPrepared.clear();
		mMediaPlayerSizes.clear();
		mMediaPlayers.clear();
	}

	/**
	 * Drops the cached state for this id, releases the player and, if a context was set, starts a
	 * fresh player for the same media, unless the previous fresh player failed before it was
	 * prepared. Returning false makes MediaPlayer also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// The entries are removed before start() below, so the retry misses the cache and takes
		// the new-player branch.
		mMediaPlayers.remove(mVideoMedia.getId());
		mMediaPlayerSizes.remove(mVideoMedia.getId());
		mMediaPlayersIsPrepared.remove(mVideoMedia.getId());

		// Saved because release() nulls mContext.
		Context context = mContext;

		release();
		mp.release();

		// On a first error the flag is false, so it is set and start() runs again. If that new
		// player errors before onPrepared clears the flag, the else branch resets it and no
		// further retry happens.
		if (context != null && !mIsRestarting) {
			mIsRestarting = true;
			this.start(context, mVideoMedia);
		} else {
			mIsRestarting = false;
		}

		return false;
	}

	/**
	 * Resets the surface to fill its parent, which undoes resizeSurfaceViewFor.
	 */
	public void invalidate() {

		if (mSurfaceView != null) {
			ViewGroup.LayoutParams videoParams = mSurfaceView
					.getLayoutParams();

			videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			mSurfaceView.setLayoutParams(videoParams);
			mSurfaceView.requestLayout();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// When playback completes, the media's controls are shown.
		if (mVideoMedia != null) {
			mVideoMedia.showControls();
		}
	}
}

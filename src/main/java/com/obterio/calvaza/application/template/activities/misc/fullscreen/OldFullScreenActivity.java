/*
 * Older full-screen viewer that works in one of two modes, chosen once by whether the intent
 * carries "intent_video_resource". Video mode plays that URI in a VideoView with a play/pause
 * button, a seek bar and mm:ss time labels. While it plays, a background thread polls the player
 * every INTERVAL ms to move the seek bar; videoPlay starts that thread, and videoPause and
 * onDestroy interrupt it. Image mode shows the serialized resources in a ViewPager through
 * FullScreenAdapter. In both modes onPageSelected writes the caption, and taps toggle an overlay
 * that fades out after the first launch.
 */
package com.obterio.calvaza.application.template.activities.misc.fullscreen;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.adapter.FullScreenAdapter;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OldFullScreenActivity extends SuperActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = OldFullScreenActivity.class.getSimpleName();

    private static final String DESCRIPTION_VISIBILITY_STATE = "DESCRIPTION_VISIBILITY_STATE";
    private static final String PAGER_POSITION_STATE = "PAGER_POSITION_STATE";
    /**
     * Keys used only in video mode, for the playback position in milliseconds and whether the
     * video was playing.
     */
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String IS_PLAYING = "IS_PLAYING";

    private FullScreenAdapter mAdapter;
    /**
     * Lists that run in parallel with resources: titles[i] and descriptions[i] caption page i of
     * the pager.
     */
    private List<String> titles;
    private List<String> descriptions;
    private List<Object> resources;

    private AlphaAnimation mInitAlphaAnimation;

    /**
     * Set only in image mode and null in video mode, which onSaveInstanceState checks.
     */
    private ViewPager mPager;
    private View mLayerView;
    /**
     * Set only in video mode, like the seek bar, time labels and toggle button, so the video
     * methods may run only when isVideo() is true.
     */
    private VideoView mVideoView;
    private SeekBar mProgressSeekBar;
    private TextView mVideoTotalTime, mVideoCurrentTime;
    private ImageView mToggleButton;
    /**
     * Polling thread for the current playback; a new one replaces it on each videoPlay, and it is
     * interrupted on pause, completion and destroy.
     */
    private Thread mMediaPlayerThread;

    /**
     * When the video title or description is non-null, onPageSelected captions from these fields
     * instead of the lists.
     */
    private String videoTitle;
    private String videoDescription;
    private String videoResource;

    /**
     * In milliseconds, so the seek bar updates about five times a second while playing.
     */
    private static final int INTERVAL = 200; // Interval for refresh loop

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get resources
        resources = (List<Object>) getIntent().getSerializableExtra("intent_resources");

        // Get asset titles
        titles = (List<String>) getIntent().getSerializableExtra("intent_titles");

        // Get asset descriptions
        descriptions = (List<String>) getIntent().getSerializableExtra("intent_descriptions");

        // Get video description
        videoDescription = getIntent().getStringExtra("intent_video_description");

        // Get video title
        videoTitle = getIntent().getStringExtra("intent_video_title");

        // Get video resource
        videoResource = getIntent().getStringExtra("intent_video_resource");

        // Get position
        int position = getIntent().getIntExtra("intent_media_position", 0);

        // Finally set content view
        setContentView(R.layout.activity_fullscreen);

        // Update button image depeding on userNavigation state
        if (!ResTools.getBool("has_native_actionbar", false, this)) {
            ImageView imageView = (ImageView) findViewById(R.id.fullscreen_close);
            imageView.setImageResource(R.drawable.navigation_ic_back_custom);
        }

        mLayerView = findViewById(R.id.fullscreen_layer);
        if (savedInstanceState != null) {
            mLayerView.setVisibility(savedInstanceState.getInt(DESCRIPTION_VISIBILITY_STATE, View.INVISIBLE));
            // After recreation the overlay keeps its saved visibility and the pager returns to its
            // saved page.
            position = savedInstanceState.getInt(PAGER_POSITION_STATE, position);
        } else {
            // On first launch the overlay stays visible for 2000 ms and then fades over 500 ms;
            // the listener hides it and clears the field to show that no fade is pending.
            mInitAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mInitAlphaAnimation.setDuration(500);
            mInitAlphaAnimation.setStartOffset(2000);
            mInitAlphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayerView.setVisibility(View.INVISIBLE);
                    mInitAlphaAnimation = null;
                }

            });
            mLayerView.startAnimation(mInitAlphaAnimation);
        }

        // Click runnable
        final Runnable clickRunnable = new Runnable() {
            @Override
            public void run() {
                if (mLayerView.getVisibility() == View.VISIBLE) {
                    if (mInitAlphaAnimation != null) {
                        mInitAlphaAnimation.cancel();
                        mLayerView.clearAnimation();
                    }
                    mLayerView.setVisibility(View.INVISIBLE);
                } else {
                    mLayerView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Everything is initialized, now display video or images
        if (isVideo()) { // If is video mode is activated video control panel

            /*
             * MEDIA PLAYER SETTING
			 */

            // Every element in video mode
            mToggleButton = (ImageView) findViewById(R.id.fullscreen_video_toggle_button);
            mProgressSeekBar = (SeekBar) findViewById(R.id.fullscreen_video_progress);
            mVideoTotalTime = (TextView) findViewById(R.id.fullscreen_video_total_time);
            mVideoCurrentTime = (TextView) findViewById(R.id.fullscreen_video_current_time);

            // Used for the timeline
            final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only a drag by the user seeks the video. Progress set by the polling thread
                    // has fromUser false and only refreshes the labels.
                    if (fromUser && progress < mVideoView.getDuration()) {
                        mVideoView.seekTo(progress);
                    }

                    // VideoView reports no positive duration before the video is prepared, so the
                    // labels keep their layout text until then.
                    if (mVideoView.getDuration() > 0) {
                        mVideoTotalTime.setText(dateFormat.format(new Date(mVideoView.getDuration())));
                        mVideoCurrentTime.setText(dateFormat.format(new Date(progress)));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // NOTHING TO DO HERE
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // NOTHING TO DO HERE
                }
            });

            // Get Video View
            mVideoView = (VideoView) findViewById(R.id.videoview);
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch is consumed, and a tap counts when the finger lifts.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        clickRunnable.run();
                    }
                    return true;
                }
            });
            mVideoView.setVisibility(View.VISIBLE); // SHOW it

            // Show video controls
            findViewById(R.id.old_fullscreen_video_controls).setVisibility(View.VISIBLE);

            mVideoView.setVideoURI(Uri.parse(videoResource));

            // When video end is finished
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end, videoPause switches the icon to play, syncs the seek bar to the
                    // final position and stops the polling thread.
                    videoPause();
                }
            });

            // Watch focus
            mVideoView.requestFocus();

            // Do we need to load previous position
            if (savedInstanceState != null) {

                // The saved position is restored first. IS_PLAYING defaults to true, so a bundle
                // without the flag resumes playback.
                mVideoView.seekTo(savedInstanceState.getInt(CURRENT_POSITION, 0));
                if (savedInstanceState.getBoolean(IS_PLAYING, true)) {
                    videoPlay();
                } else {
                    videoPause();
                }
            } else {
                // A fresh launch starts playing at once.
                videoPlay();
            }

        } else {
            mAdapter = new FullScreenAdapter(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickRunnable.run();
                }
            });

            mPager = (ViewPager) findViewById(R.id.fullscreen_pager);

            mPager.setOnPageChangeListener(this);
            mPager.setAdapter(mAdapter);

            // Need to set images first
            mAdapter.setResources(resources);

            // ViewPager ignores setCurrentItem while its adapter is empty, which is why the
            // resources are set just before.
            mPager.setCurrentItem(position);
        }

        // Called directly so the caption is filled for the starting page in both modes; video mode
        // has no pager to report a page.
        onPageSelected(position);
    }

    /**
     * The view argument is unused; the switch follows the player's live state rather than a stored
     * flag.
     */
    public void onTogglePlayerState(View v) {
        if (mVideoView.isPlaying()) {
            videoPause();
        } else {
            videoPlay();
        }
    }

    private void videoPlay() {
        // Switch to pause image
        mToggleButton.setImageResource(R.drawable.ic_fullscreen_pause);

        mVideoView.start();

        // Stops any earlier polling thread, so only one runs even when videoPlay is called several
        // times.
        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }

        // Inits thread to check player state
        mMediaPlayerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayerThread.isAlive()) {
                    try {
                        // The loop has no exit of its own: interrupting the thread makes sleep
                        // throw, the catch below logs it and the thread ends. The max is set on
                        // every pass because the duration is unknown until the video is prepared.
                        while (mVideoView != null) {
                            Thread.sleep(INTERVAL);
                            mProgressSeekBar.setMax(mVideoView.getDuration());
                            mProgressSeekBar.setProgress(mVideoView.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Error on media player position thread");
                    }
                }
            }
        });
        mMediaPlayerThread.start();
    }

    private void videoPause() {
        // Switch to play image
        mToggleButton.setImageResource(R.drawable.ic_fullscreen_play);

        mVideoView.pause();

        // Update progress bar
        mProgressSeekBar.setMax(mVideoView.getDuration());
        mProgressSeekBar.setProgress(mVideoView.getCurrentPosition());

        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(DESCRIPTION_VISIBILITY_STATE, mLayerView.getVisibility());
        // The pager position is saved only in image mode; in video mode onCreate falls back to the
        // intent position.
        if (mPager != null) {
            outState.putInt(PAGER_POSITION_STATE, mPager.getCurrentItem());
        }

        // Save state only if current mode is video
        if (isVideo()) {
            outState.putInt(CURRENT_POSITION, mVideoView.getCurrentPosition());
            outState.putBoolean(IS_PLAYING, mVideoView.isPlaying());
        }
    }

    private boolean isVideo() {
        // Depends only on a field set from the intent in onCreate, so the mode stays the same for
        // the activity's life.
        return videoResource != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reattached on each resume; closing only goes back, and the polling thread is stopped in
        // onDestroy.
        findViewById(R.id.fullscreen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Interrupts the polling thread so it ends with the activity.
        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignored
    }

    @Override
    public void onPageSelected(int position) {
        TextView descriptionTextView = (TextView) findViewById(R.id.fullscreen_description);

        SpannableString span = null;

        String mediaTitle = null;
        String description = null;

        // The video fields win when either one is non-null, and the lists are then ignored.
        if (videoDescription == null && videoTitle == null) {
            // Check in media array
            if (descriptions != null && titles != null && position >= 0 && position < descriptions.size()) {
                // Description
                String mediaDescription = descriptions.get(position);
                // An empty string counts as missing, so an item whose description is "" shows only
                // its title.
                if (mediaDescription != null && !mediaDescription.isEmpty()) {
                    description = mediaDescription;
                }

                // Title
                if (!titles.isEmpty()) {
                    String mediaTitlePart = titles.get(position);
                    if (mediaTitlePart != null && !mediaTitlePart.isEmpty()) {
                        mediaTitle = mediaTitlePart;
                    }
                }
            }
        } else {
            // Video description and title
            mediaTitle = videoTitle;
            description = videoDescription;
        }

        StringBuilder spannableStringContent = new StringBuilder();
        if (mediaTitle != null && ResTools.getBool("show_asset_name_in_fullscreen", false, this)) {
            spannableStringContent.append(mediaTitle);
            if (description != null) {
                spannableStringContent.append("\n");
                spannableStringContent.append(description);
            }

            span = new SpannableString(spannableStringContent.toString());
            // The bold span covers only the title: title "Dock" and description "Night view" give
            // "Dock\nNight view", with characters 0 to 4 bold.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, mediaTitle.length(), 0);
        } else {
            if (description != null) {
                spannableStringContent.append(description);
            }
            span = new SpannableString(spannableStringContent.toString());
        }

        descriptionTextView.setText(span);
        // With no title or description, the caption view is removed instead of shown empty.
        if (spannableStringContent.length() > 0) {
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ignored
    }
}

/*
 * Shows the notes kept for one ride and stop, and lets the user write a new note with an optional
 * picture or video from the camera screen. The picked media stays pending in mMediaUri and
 * mMediaType: it is restored after recreation, shown by createPreview, and cleared when the note
 * is added or the media deleted. mNotes is the list given to the adapter, and each change to it is
 * followed by notifyDataSetChanged. Login prompt criteria are registered in onResume and reset in
 * onPause.
 */
package com.obterio.calvaza.application.template.activities.poi.rideBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.misc.fullscreen.OldFullScreenActivity;
import com.obterio.calvaza.application.template.adapter.RideBookNotesAdapter;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.activities.RideBookCameraActivity;
import com.calvaza.ridebook.login.RideBookLoginDelegate;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.login.criterias.impl.EachXFavoriteOrNoteCriteria;
import com.calvaza.ridebook.login.criterias.impl.FirstFavoriteCriteria;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.sqlite.entries.NoteEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RideBookNotesActivity extends SuperActivity implements RideBookLoginDelegate {

    /**
     * Request codes that onActivityResult uses to tell camera results apart.
     */
    private static final int REQUEST_CODE_PICTURE = 22;
    private static final int REQUEST_CODE_VIDEO = 33;
    private static final int REQUEST_CODE_AUDIO = 44;

    /**
     * Bundle keys that carry the pending media across activity recreation.
     */
    private final static String KEY_MEDIA_URI = "key_media_uri";
    private final static String KEY_MEDIA_TYPE = "key_media_type";

    private TextView mNoteText;
    private ListView mListView;
    private View mAddMedia;
    private View mMediaPreview;
    private ImageView mMediaImagePreview;

    /**
     * Handed to the adapter in onCreate; adds and removes here are followed by
     * notifyDataSetChanged so the list view matches.
     */
    private List<NoteEntry.Row> mNotes;
    private RideBookNotesAdapter mAdapter;

    private String mRideId, mStopId;

    /**
     * Media captured but not yet saved with a note; null when there is none.
     */
    private Uri mMediaUri;
    // 0: none, 1: picture, 2: video
    private int mMediaType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These ids scope both the notes loaded in onCreate and the notes saved in onAddNoteClick.
        mRideId = getIntent().getStringExtra("intent_tour");
        mStopId = getIntent().getStringExtra("intent_node");

        initializeRightNavigationDrawer();
        // The view lookups below come after this call, which is given the screen's layout.
        navigation.start(rightModuleNavigationDrawerMenu, R.layout.activity_ridebook_notes);

        mNoteText = (TextView) findViewById(R.id.note_text);
        mListView = (ListView) findViewById(R.id.notes_listview);
        mAddMedia = findViewById(R.id.add_media);
        mMediaPreview = findViewById(R.id.media_preview);
        mMediaImagePreview = (ImageView) findViewById(R.id.media_preview_image);

        // Only notes not marked deleted for this ride and stop are listed.
        mNotes = NoteManager.getNotesNotDeleted(this, mRideId, mStopId);
        mAdapter = new RideBookNotesAdapter(this, mNotes);

        mListView.setEmptyView(findViewById(R.id.notes_listview_empty));
        mListView.setAdapter(mAdapter);

        // Only the path is saved, so the type is read only when a path exists; createPreview does
        // nothing when no media was pending.
        if (savedInstanceState != null) {
            String mediaPath = savedInstanceState.getString(KEY_MEDIA_URI);
            if (mediaPath != null) {
                mMediaUri = Uri.parse(mediaPath);
                mMediaType = savedInstanceState.getInt(KEY_MEDIA_TYPE);
            }
            createPreview();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path rather than the full URI string, so the restored Uri holds just that
        // path, which is the only part later code reads.
        outState.putString(KEY_MEDIA_URI, mMediaUri == null ? null : mMediaUri.getPath());
        outState.putInt(KEY_MEDIA_TYPE, mMediaType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources when the screen is destroyed.
        mAdapter.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the flag is true, or missing (default true), the screen's own menu is skipped and
        // only a notification item is added, and only when notificationType is nonzero; otherwise
        // the parent builds the menu. Returning true shows the menu.
        if (ResTools.getBool("poi_details_has_alert", true, this)) {
            if (notificationType != 0) {
                addNotificationMenuItem(menu);
            }
        } else {
            super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity as the delegate, so RideBookManager can call askRideBookLogin; the
        // criteria are reset in onPause.
        AskLoginCriteria[] criterias = {FirstFavoriteCriteria.newInstance(), EachXFavoriteOrNoteCriteria.newInstance(5)};
        RideBookManager.askLoginCriteria(Arrays.asList(criterias), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RideBookManager.resetLoginCriteria();
    }

    @Override
    public void askRideBookLogin() {
        // The drawer is shown on the UI thread whatever thread the manager calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RideBookLoginDrawer.show(RideBookNotesActivity.this, navigation);
            }
        });
    }

    public void onAddPhotoClick(View view) {
        HideKeyboard();
        // The picture result returns with REQUEST_CODE_PICTURE; the video path below uses the same
        // camera activity plus the is_video extra.
        Intent intent = new Intent(this, RideBookCameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PICTURE);
    }

    public void onAddVideoClick(View view) {
        HideKeyboard();
        Intent intent = new Intent(this, RideBookCameraActivity.class);
        intent.putExtra("is_video", true);
        startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    public void onAddVoiceClick(View view) {
        HideKeyboard();
    }

    public void onNotePreviewClick(View view) {
        if (view.getTag() != null && view.getTag() instanceof NoteEntry.Row) {
            NoteEntry.Row note = (NoteEntry.Row) view.getTag();
            Intent intent = new Intent(this, OldFullScreenActivity.class);
            if (note.getMediaType() == 1) {
                intent.putExtra("intent_resources", new ArrayList<>(Arrays.asList("file://" + note.getMediaUrl(this))));
                intent.putExtra("intent_descriptions", new ArrayList<String>());
            } else if (note.getMediaType() == 2) {
                intent.putExtra("intent_video_resource", "file://" + note.getMediaUrl(this));
                intent.putExtra("intent_video_description", new ArrayList<String>());
            }
            startActivity(intent);
        }
    }

    /**
     * Same as onNotePreviewClick, but for the pending media, using the path of mMediaUri.
     */
    public void onMediaPreviewClick(View view) {
        if (mMediaUri != null) {
            Intent intent = new Intent(this, OldFullScreenActivity.class);
            if (mMediaType == 1) {
                intent.putExtra("intent_resources", new ArrayList<>(Arrays.asList("file://" + mMediaUri.getPath())));
                intent.putExtra("intent_descriptions", new ArrayList<String>());
            } else if (mMediaType == 2) {
                intent.putExtra("intent_video_resource", "file://" + mMediaUri.getPath());
                intent.putExtra("intent_video_description", new ArrayList<String>());
            }
            startActivity(intent);
        }
    }

    /**
     * On RESULT_OK the returned data URI becomes the pending media: type 1 for a picture, type 2
     * for a video. Cancelled results change nothing, and unknown codes go to the parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    mMediaUri = data.getData();
                    mMediaType = 1;
                    createPreview();
                }
                break;
            case REQUEST_CODE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    mMediaUri = data.getData();
                    mMediaType = 2;
                    createPreview();
                }
                break;
            case REQUEST_CODE_AUDIO:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Pictures load through Picasso to fit a 4096 by 4096 box, scaling down only: 6000x3000
     * becomes 4096x2048, while 800x600 stays as is. Videos show a mini thumbnail made from the
     * file path. The add controls are then swapped for the preview.
     */
    private void createPreview() {
        if (mMediaUri != null) {
            switch (mMediaType) {
                case 1:
                    Picasso.with(this).load("file://" + mMediaUri.getPath()).resize(4096, 4096).centerInside().onlyScaleDown().into(mMediaImagePreview);
                    break;
                case 2:
                    mMediaImagePreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mMediaUri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
                    break;
                default:
                    break;
            }
            mAddMedia.setVisibility(View.GONE);
            mMediaPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the captured file from disk and clears the pending media. The preview becomes
     * INVISIBLE and keeps its space, whereas createPreview hides the add controls with GONE.
     */
    public void onMediaDeleteClick(View view) {
        if (mMediaUri != null) {
            new File(mMediaUri.getPath()).delete();
            mMediaUri = null;
            mMediaType = 0;
            mMediaPreview.setVisibility(View.INVISIBLE);
            mAddMedia.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the text with the media path, or null and type 0 when there is no media. Inserting at
     * index 0 puts the new note at the top. The pending media is cleared without deleting its
     * file, since the saved note now points to it.
     */
    public void onAddNoteClick(View view) {
        HideKeyboard();
        String mediaUrl = mMediaUri == null ? null : mMediaUri.getPath();
        NoteEntry.Row note = NoteManager.addNoteFor(this, mRideId, mStopId, mNoteText.getText().toString(), mediaUrl, mMediaType);
        mNotes.add(0, note);
        mNoteText.setText(null);
        mMediaUri = null;
        mMediaType = 0;
        mMediaPreview.setVisibility(View.INVISIBLE);
        mAddMedia.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first. The row leaves the list only when deleteNote returns true;
     * cancelling does nothing.
     */
    public void onNoteDeleteClick(View view) {
        if (view.getTag() instanceof NoteEntry.Row) {
            final NoteEntry.Row note = (NoteEntry.Row) view.getTag();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_note_confirm_title)
                    .setMessage(R.string.delete_note_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NoteManager.deleteNote(RideBookNotesActivity.this, note)) {
                                mNotes.remove(note);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Hides the soft keyboard using the note field's window token.
     */
    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNoteText.getWindowToken(), 0);
    }
}

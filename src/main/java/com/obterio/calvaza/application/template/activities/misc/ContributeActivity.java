/*
 * Lets the user send a contribution by email. onCreate fills the subject spinner and wires two
 * buttons: one opens an image picker, the other builds the mail. The picker's result arrives in
 * onActivityResult, which keeps the picked URI in attachedFileUri and shows a downscaled, rotated
 * preview through decodeUri and getOrientation. sendIntentMail then reads the spinner, the message
 * field and that shared URI. When an image was picked, it copies the image into a cache file
 * before handing everything to a chooser; without a pick the mail simply has no attachment.
 */
package com.obterio.calvaza.application.template.activities.misc;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContributeActivity<T> extends SuperActivity<T> {

    //========================================= VARIABLES =====================================

    private static final String TAG = ContributeActivity.class.getCanonicalName();

    /**
     * Set only by a successful SELECT_PHOTO result and read by sendIntentMail. It stays null until
     * then and keeps the last pick, even when that pick's preview could not be decoded.
     */
    private Uri attachedFileUri = null;

    //========================================= METHODS =====================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar init
        navigation.start(R.layout.activity_contribute);

        // List
        Spinner contributionSubjectSpinner = (Spinner) findViewById(R.id.contribute_subject);

        // Configure subject dropdown list
        String[] contributionSubjects = getResources().getStringArray(R.array.contribute_subject_choices);

        // A non-null resource string replaces the whole array. It is cut with String.split, which
        // treats the separator as a regular expression, so a separator with regex meta characters
        // must be escaped in the resource.
        String strSubjectEntry = ResTools.getString("contribution_subjects", this);
        if (strSubjectEntry != null) {
            String separator = getString(R.string.contact_subjects_separator);
            contributionSubjects = strSubjectEntry.split(separator);
        }

        ArrayAdapter<String> contributionSubjectAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                contributionSubjects
        );
        contributionSubjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contributionSubjectSpinner.setAdapter(contributionSubjectAdapter);

        // Buttons
        RelativeLayout joinPictureBtn = (RelativeLayout) findViewById(R.id.contribute_btn_join);
        RelativeLayout sendContibutionBtn = (RelativeLayout) findViewById(R.id.contribute_btn_send);

        // Listeners
        joinPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // The result comes back in onActivityResult under the request code SELECT_PHOTO
                // (100).
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });

        sendContibutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIntentMail();
            }
        });
    }

    /**
     * Builds a mailto SENDTO intent addressed to the contribution_email_to resource string,
     * carrying the spinner's selected subject and the typed message. It shows the intent in a
     * chooser so the user picks the mail app.
     */
    private void sendIntentMail() {
        // Subject and message retrieval
        Spinner subjectEditText = (Spinner) findViewById(R.id.contribute_subject);
        EditText messageEditText = (EditText) findViewById(R.id.contribute_message);

        String subject = subjectEditText.getSelectedItem().toString();
        String message = messageEditText.getText().toString();


        // Email
        String emailTo = ResTools.getString("contribution_email_to", this);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",emailTo, null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        if (attachedFileUri != null) {
            // we must create a temporary file
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // Every send copies the picked content into a new temp file in the cache
                // directory, named with a "wz-" prefix and ".attachment" suffix. The file is then
                // attached by a FileProvider content URI that the mail app is allowed to read.
                File tmpFile = File.createTempFile("wz-", ".attachment", getCacheDir());
                inputStream = getContentResolver().openInputStream(attachedFileUri);
                outputStream = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                // getUriForFile needs a provider declared with this exact authority, the package
                // name plus ".fileprovider", whose configured paths cover the cache directory that
                // holds tmpFile.
                Uri attachment = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tmpFile);
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachment);
                // The URI goes into ClipData as well as EXTRA_STREAM so that the read grant flag
                // below, which applies to the intent's data and clip data URIs, reaches the
                // receiving app.
                emailIntent.setClipData(ClipData.newRawUri(null, attachment));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException ioe) {
                Log.e(TAG, "Error creating temp file... use original uri for attachment", ioe);
                // Fallback path: the picked URI is attached as is, with no read grant flag, so
                // whether the mail app can open it depends on the provider the image came from.
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachedFileUri);
            } finally {
                // Both streams are closed here whether the copy succeeded or failed. A close
                // failure is only logged, and the chooser is still started.
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException ioe) {
                    Log.i(TAG, "Cannot close attachment stream...", ioe);
                }
            }

        }

        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
    }

    //================================= FILE PICK METHODS ===================================

    private static final int SELECT_PHOTO = 100;
    /**
     * Queries the image's orientation column. Returns -1 when the query gives no cursor or not
     * exactly one row, otherwise the stored rotation in degrees. The cursor is closed on every
     * path once it has been obtained.
     */
    public int getOrientation(Uri photoUri) {
        Cursor cursor = getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if(cursor.getCount() != 1){
                return -1;
            }
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes a small preview bitmap in two passes over the URI. The first pass reads only the
     * dimensions, the second decodes with a power-of-two sample size, and the result is then
     * rotated by the stored orientation. Each pass opens its own stream because the first one is
     * consumed.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            IOUtils.closeQuietly(boundsStream);
        }

        int orientation = getOrientation(selectedImage);
        int width_tmp;
        int height_tmp;

        // For 90 or 270 degrees the stored width and height are swapped, so the sizes describe the
        // image as it will be shown.
        if (orientation == 90 || orientation == 270) {
            width_tmp = o.outHeight;
            height_tmp = o.outWidth;
        } else {
            width_tmp = o.outWidth;
            height_tmp = o.outHeight;
        }

        // Halves both sides for as long as both halves stay at least 140. Example: 1000x800
        // becomes 500x400 (scale 2), then 250x200 (scale 4), then stops because 125 < 140, so
        // inSampleSize is 4.
        int REQUIRED_SIZE = 140;
        int scale = 1;
        while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(imageStream, null, o2);
        } finally {
            IOUtils.closeQuietly(imageStream);
        }

        // Only positive orientations rotate; -1 from getOrientation and 0 leave the bitmap as
        // decoded. createBitmap with the matrix returns a new bitmap whose width and height are
        // exchanged for 90 and 270.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    //=================================== LIFE CYCLE ========================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick leaves attachedFileUri unchanged, so an earlier choice stays
                // attached.
                if(resultCode == Activity.RESULT_OK){
                    attachedFileUri = imageReturnedIntent.getData();

                    ImageView imageView = (ImageView) findViewById(R.id.contribution_img_preview);
                    try {
                        Bitmap bitmap = decodeUri(attachedFileUri);
                        imageView.setImageBitmap(bitmap);

                        imageView.refreshDrawableState();
                    } catch (FileNotFoundException e) {
                        Log.d(TAG, "File has not been found : " + attachedFileUri + " !!");
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen in the left navigation drawer by the runtime class's simple name.
        navigation.setLeftActiveView(this.getClass().getSimpleName());
        alertList.start(getAlertLayoutId());
        refreshDashboardListView();
        // Refresh badge right navigation drawer counter
        navigation.refreshRightNavigationDrawerItems(rightModuleNavigationDrawerItems);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Only replaces the intent returned by getIntent; nothing on screen is reloaded for the
        // new intent.
        setIntent(intent);
    }
}

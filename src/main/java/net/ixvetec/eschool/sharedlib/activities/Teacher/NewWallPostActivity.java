/*
 * Lets a teacher write a wall post for the class named by the "FK_Teacher_Class_ID" and
 * "Teacher_Class_Name" extras, optionally attach one photo, and send it with a POST request. The
 * photo button toggles: with no photo it offers gallery or camera, and with one set it removes it.
 * Either source comes back through onActivityResult and is passed to a UCrop crop; the cropped
 * file's path is kept in mFilePath and shown as a preview. AddWallPost sends the text, the class
 * id and the picture as base64, or "0" when there is none, and on success returns RESULT_OK to the
 * caller and closes.
 */
package net.ixvetec.eschool.sharedlib.activities.Teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.CapturedImage;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class NewWallPostActivity extends AppCompatActivity {

    private Context context;

    private CoordinatorLayout clRootLayout;
    /**
     * 0 when the intent carries no "FK_Teacher_Class_ID" extra; it is sent as text in AddWallPost.
     */
    private int currentTeacherClassId;
    private String currentTeacherClassName;

    private ImageView ivPreviewImage;
    private EditText etWallPostText;

    // image variables
    private String mFilePath;
    /**
     * Photo awaiting the crop step: set before the camera starts or from the gallery result, and
     * read again in onActivityResult.
     */
    private String mCurrentPhotoPath;
    private Uri mCurrentPhotoUri;

    private Button btnAddPhoto;

    /**
     * True only after a cropped image has been decoded into the preview; it decides whether the
     * photo button adds or removes a photo.
     */
    private boolean isImageSet;

    private TextView tvPostMessage;

    // urls
    private String newWallPostUrl = Api.erpApi.AddWallPost;


    @Override
    protected void onStart() {
        super.onStart();
        // The badge count is refreshed both when the screen starts and when it stops.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    // these methods apply the application's selected locale
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources use the app's chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Takes the base configuration, which carries that locale, but keeps the incoming uiMode;
        // a null override is passed on unchanged.
        if(overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_new_wall_post);

        clRootLayout = findViewById(R.id.wall_post_root_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        btnAddPhoto = findViewById(R.id.btn_add_photo);
        ivPreviewImage = findViewById(R.id.photo_preview);
        tvPostMessage = findViewById(R.id.post_message);

        toolbar.setTitle(getResources().getString(R.string.add_new_wall_post));

        etWallPostText = findViewById(R.id.wall_post_post);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = this.getIntent();
        currentTeacherClassId = intent.getIntExtra("FK_Teacher_Class_ID", 0);
        currentTeacherClassName = intent.getStringExtra("Teacher_Class_Name");

        // Joins the three parts with single spaces, for example "<posting_on_wall text> Class 5A
        // <wall text>"; a missing class name prints as "null".
        String postingOnString = String.format("%s %s %s", getResources().getString(R.string.posting_on_wall), currentTeacherClassName, getResources().getString(R.string.wall));

        tvPostMessage.setText(postingOnString);

        mFilePath = "";
        isImageSet = false;

        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal returns to the state after onCreate: empty preview, mFilePath "" so
                // AddWallPost sends "0", and the "add photo" label.
                if(isImageSet) {
                    ivPreviewImage.setImageDrawable(null);
                    mFilePath = "";
                    isImageSet = false;
                    btnAddPhoto.setText(getResources().getString(R.string.add_photo));
                } else {

                    MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                            .title(R.string.select_capture_mode)
                            .items(R.array.capture_modes)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                    switch (which){
                                        // Request code 1 marks a gallery pick; onActivityResult
                                        // reads the chosen uri from the returned intent.
                                        case 0: // pick a photo from the gallery
                                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                            pickIntent.setType("image/*");
                                            startActivityForResult(pickIntent, 1);
                                            break;
                                        case 1: // take a photo with the camera
                                            CapturedImage capturedImage = IntentManager.captureImage(context);

                                            // The camera is launched only for status 1 with an
                                            // intent present; its path and uri are stored in
                                            // fields because the request 100 branch reads them
                                            // from there, not from the returned intent.
                                            if(capturedImage.status == 1 && capturedImage.intent != null){
                                                mCurrentPhotoPath = capturedImage.photoPath;
                                                mCurrentPhotoUri = capturedImage.photoUri;
                                                startActivityForResult(capturedImage.intent, 100);
                                            } else {
                                                Alerts.ErrorCapturingPicture(context, clRootLayout);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_wall_post, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Util.hideKeyboard(context, getCurrentFocus());
            // Home acts like the back button, so this screen closes without posting.
            this.onBackPressed();
        }

        if(item.getItemId() == R.id.action_add_wall_post) {

            // when this menu item is clicked, we should post the wall post but we should first validate it

            String postBody = etWallPostText.getText().toString();
            // Empty text is not posted; instead the box is set to a single space, which has length
            // 1 and so passes this check on the next tap.
            if(postBody.length() > 0) {

                AddWallPost();

            } else {
                etWallPostText.setText(" ");
            }

        }

        // Both items still reach super after being handled.
        return super.onOptionsItemSelected(item);
    }

    public void AddWallPost() {
        Map<String, String> params = new HashMap<>();

        // bundle post message string
        String postText = etWallPostText.getText().toString();
        params.put("post",postText);
        // FK_Teacher_Class_ID
        String classId = String.format("%s", currentTeacherClassId);
        params.put("teacherClassId", classId);

        // "0" marks a post without a picture; otherwise the cropped file at mFilePath is encoded
        // to base64.
        String postPictureBase64String = mFilePath.equals("")?"0" : PicManipulationUtility.filePathToBase64(mFilePath);
        // then we add the image in base64 string only
        params.put("postPictureBase64String",postPictureBase64String);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject objectResponse) {

                Intent resultIntent = new Intent();

                // An empty result intent with RESULT_OK tells the launching screen that a post was
                // added; onBackPressed then closes this one.
                NewWallPostActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                Util.hideKeyboard(context, getCurrentFocus());
                NewWallPostActivity.this.onBackPressed();

            }

            @Override
            public void onStatusFail(JSONObject objectResponse) {

                // A missing "Status" reads as 100; only -1 shows the saving error, and the screen
                // stays open so the post can be sent again.
                int Status = objectResponse.optInt("Status", 100);
                if (Status == -1) {
                    Alerts.ErrorSavingData(context, clRootLayout);
                }
            }
        }, Request.Method.POST, newWallPostUrl, params, this, true, clRootLayout);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
            // Camera result: the photo goes on to cropping only if isValidPicture accepts its
            // path; otherwise nothing happens.
            if(requestCode == 100 && resultCode == Activity.RESULT_OK){

                if(PicManipulationUtility.isValidPicture(mCurrentPhotoPath)) {

                    try {
                        // The crop writes to a new placeholder file; an IOException from creating
                        // that file shows the crop error instead.
                        UCrop.of(mCurrentPhotoUri, Uri.fromFile(PicManipulationUtility.createPlaceHolderImageFile()))
                                .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                                .start(NewWallPostActivity.this);
                    } catch (IOException e) {
                        Alerts.ErrorCroppingPicture(context, clRootLayout);
                    }
                }

            } else if(requestCode == 1 && resultCode == Activity.RESULT_OK){
                // Gallery result: the uri comes from the returned intent and its file path is
                // looked up through getRealPathFromURI.
                mCurrentPhotoUri = imageReturnedIntent.getData();
                mCurrentPhotoPath = getRealPathFromURI(mCurrentPhotoUri);

                if(mCurrentPhotoPath == null || mCurrentPhotoPath.equals("")){
                    Alerts.ErrorSelectingPicture(context, clRootLayout);
                } else {

                    if(PicManipulationUtility.isValidPicture(mCurrentPhotoPath)) {
                        // crop it
                        try {
                            UCrop.of(mCurrentPhotoUri, Uri.fromFile(PicManipulationUtility.createPlaceHolderImageFile()))
                                    .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                                    .start(NewWallPostActivity.this);

                        } catch (IOException e) {
                            Alerts.ErrorCroppingPicture(context, clRootLayout);
                        }

                    }
                }

            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                // handles the crop image process

                final Uri resultUri = UCrop.getOutput(imageReturnedIntent);

                // The cropped output uri is resolved to a file path the same way as a gallery
                // pick; "" shows the selection error and keeps any earlier mFilePath.
                String filePath = getRealPathFromURI(resultUri);

                if(filePath.equals("")) {
                    Alerts.ErrorSelectingPicture(context, clRootLayout);
                } else {
                    // mFilePath is stored before the existence check, while the preview, button
                    // label and isImageSet change only if the file exists.
                    mFilePath = filePath;
                    File imgCompressedFile = new File(filePath);
                    if (imgCompressedFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgCompressedFile.getAbsolutePath());
                        ivPreviewImage.setImageBitmap(myBitmap);
                        btnAddPhoto.setText(getResources().getString(R.string.remove_photo));
                        isImageSet = true;
                    }
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A UCrop error result shows the crop error whatever the request code.
                Alerts.ErrorCroppingPicture(context, clRootLayout);
            }

    }


    // utility functions
    public String getRealPathFromURI(Uri contentUri) {
        // Returns the provider's DATA column path, "" when that column or any row is missing, or
        // the uri's own path when no cursor comes back, as for file uris.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) { // no content provider result, use the uri path directly
            return contentUri.getPath();
        } else {
            // Reads only the first row; an empty cursor counts as a missing column.
            int idx = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) : -1;

            if(idx == -1) {
                cursor.close();
                return "";
            } else {
                // The DATA value can be null for a row; the gallery branch checks for null before
                // using the path.
                String imagePath = cursor.getString(idx);
                cursor.close();
                return imagePath;
            }
        }
    }

}

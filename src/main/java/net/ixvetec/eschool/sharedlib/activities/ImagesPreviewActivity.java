/*
 * Lets the user review a batch of picked images before they are sent. The original paths arrive in
 * the "imagesPathsArray" extra, and compressFiles compresses them one at a time on an IO thread.
 * Each compressed path is appended to one shared list that backs both the swipe pager and the
 * horizontal thumbnail strip. A parallel caption list is edited through the message field for the
 * page in view, which currentIndex tracks. Confirm stays disabled until the compression chain
 * reaches the last original, then returns compressed paths and captions as result extras; cancel,
 * or deleting the only image, returns RESULT_CANCELED.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ImagePreviewSwipeAdapter;
import net.ixvetec.eschool.sharedlib.adapters.ImagesPreviewThumbnailsAdapter;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.Util;

public class ImagesPreviewActivity extends AppCompatActivity {

    private Button btnCancel;
    private EditText etImageMessage;
    private ViewPager viewPager;
    private Button btnConfirm;
    /**
     * Paths as received from the caller; compressFiles reads them by index, and its end test
     * compares against this list's size.
     */
    private List<String> originalImagesPathsList;
    /**
     * The same list instance is handed to both adapters, so every add or remove here, followed by
     * notifyDataSetChanged, updates the pager and the thumbnails together.
     */
    private List<String> compressedImagesPathsList;
    /**
     * Captions kept by the same index as the pages; an empty string means no caption yet, and on
     * confirm it is replaced with the image's file name.
     */
    private List<String> imagesMessagesList;
    private RecyclerView rvThumbnails;
    private ImagesPreviewThumbnailsAdapter imagesThumbAdapter;
    private ImagePreviewSwipeAdapter swipeAdapter;
    /**
     * Position of the page in view, set by onPageSelected and used by the text watcher and by
     * delete; compressFiles has a parameter of the same name that hides this field inside it.
     */
    private int currentIndex;
    private Context context;
    private int parentRecordId;
    private boolean allFilesSizesAllowed;
    private ProgressBar progressBar;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    /**
     * Copies the base context's configuration, which carries the locale applied in
     * attachBaseContext, over the override but keeps the override's uiMode, so the language stays
     * put while night mode still follows the override.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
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

        setContentView(R.layout.activity_images_preview);

        viewPager = findViewById(R.id.view_pager);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        etImageMessage = findViewById(R.id.etImageMessage);
        etImageMessage.setTextColor(Color.WHITE);
        rvThumbnails = findViewById(R.id.rvThumbs);

        progressBar = findViewById(R.id.progress_bar);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // ViewPager raises limits below 1 to its default of 1, so the neighbouring pages stay
        // loaded.
        viewPager.setOffscreenPageLimit(0);

        // Initially disable the button
        btnConfirm.setEnabled(false);

        setSupportActionBar(toolbar);
        // With no up button, the only ways out are confirm, cancel, deleting the last image, or
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.review_images));

        imagesMessagesList = new ArrayList<String>();
        compressedImagesPathsList = new ArrayList<String>();

        currentIndex = 0;

        allFilesSizesAllowed = true;

        // The caller must supply this extra: if it is missing, the array is null and Arrays.asList
        // throws.
        originalImagesPathsList = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("imagesPathsArray")));

        parentRecordId = getIntent().getIntExtra("parentRecordId", 0);
        // 0 is the default when the extra is absent and is treated as no parent record.
        if (parentRecordId != 0) {
            // Hide the message field when a parent record is given
            etImageMessage.setVisibility(View.GONE);
        }

        // Add image message for every image
        for (String imagePath : originalImagesPathsList) {
            imagesMessagesList.add("");
        }

        // Both adapters start on the empty compressed list; pages and thumbnails appear as each
        // compression finishes.
        swipeAdapter = new ImagePreviewSwipeAdapter(this, compressedImagesPathsList);

        imagesThumbAdapter = new ImagesPreviewThumbnailsAdapter(compressedImagesPathsList);
        imagesThumbAdapter.setHasStableIds(true);
        rvThumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvThumbnails.setHasFixedSize(true);
        rvThumbnails.setAdapter(imagesThumbAdapter);

        viewPager.setAdapter(swipeAdapter);

        imagesThumbAdapter.setOnItemClickListener(new ImagesPreviewThumbnailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Moving the pager triggers onPageSelected, which updates currentIndex and the
                // message field.
                viewPager.setCurrentItem(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentIndex is set before setText so that the text watcher, which fires during
                // setText, writes into the new page's caption slot.
                currentIndex = position;
                etImageMessage.setText(imagesMessagesList.get(currentIndex));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent input = new Intent();

                int counter = 0;
                for (String imagePath : compressedImagesPathsList) {
                    // Counter walks the captions in step with the compressed paths; for a path
                    // like "/cache/abc.jpg" with no caption, the caption becomes "abc.jpg".
                    if (imagesMessagesList.get(counter).equals(""))
                    {
                        File file = new File(imagePath);
                        imagesMessagesList.set(counter, file.getName());
                    }
                    counter++;
                }

                String[] imagesPaths = new String[compressedImagesPathsList.size()];
                imagesPaths = compressedImagesPathsList.toArray(imagesPaths);
                String[] imagesMessages = new String[imagesMessagesList.size()];
                imagesMessages = imagesMessagesList.toArray(imagesMessages);
                setResult(RESULT_OK, input);
                input.putExtra("imagesPathsArray", imagesPaths);
                input.putExtra("imagesMessagesArray", imagesMessages);
                finish();
                // Hides the keyboard for whichever view still holds focus once the result is set.
                Util.hideKeyboard(context, getCurrentFocus());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent input = new Intent();
                setResult(RESULT_CANCELED, input);
                finish();
            }
        });

        etImageMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Each keystroke stores the whole field text as the caption of the page in view.
                imagesMessagesList.set(currentIndex, etImageMessage.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Compression starts at index 0 and continues one image at a time from the result
        // callbacks.
        compressFiles(context, 0);
    }

    /**
     * Compresses the original at the given index, then chains to the next index from inside its
     * callbacks, so only one compression runs at a time and results arrive in original order. For
     * three originals, success at index 2 makes 2 + 1 equal 3, which enables confirm and hides the
     * progress bar. If index 1 fails instead, an alert is shown, the chain moves on to index 2,
     * and the lists end up with two images.
     */
    public void compressFiles(final Context context, final int currentIndex) {

        String preview_image_path = originalImagesPathsList.get(currentIndex);

        // Uri.parse followed by getPath accepts both file URI strings and plain paths; for
        // "/sdcard/a.jpg" it returns the same path.
        File preview_image_file = new File(Uri.parse(preview_image_path).getPath());

        new Compressor(context)
                .compressToFileAsFlowable(preview_image_file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        compressedImagesPathsList.add(file.getPath());
                        imagesMessagesList.add("");
                        imagesThumbAdapter.notifyDataSetChanged();
                        swipeAdapter.notifyDataSetChanged();
                        // Confirm is enabled once the last original has been compressed, whether
                        // or not images were deleted or left out on the way.
                        if (currentIndex + 1 == originalImagesPathsList.size()) {
                            // The last file has been compressed, enable the confirmation button
                            btnConfirm.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        }

                        if (currentIndex + 1 < originalImagesPathsList.size()) {
                            compressFiles(context, currentIndex + 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An image that cannot be compressed is left out with a message, and the
                        // chain goes on with the next one; confirm needs at least one image.
                        Alerts.ErrorSelectingPicture(context, null);
                        if (currentIndex + 1 < originalImagesPathsList.size()) {
                            compressFiles(context, currentIndex + 1);
                        } else {
                            // When the final original fails, confirm is enabled only if at least
                            // one earlier image was compressed.
                            btnConfirm.setEnabled(!compressedImagesPathsList.isEmpty());
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.delete) {
            // If this is the last image on the list, just close the activity
            if (compressedImagesPathsList.size() == 1)
            {
                Intent input = new Intent();
                this.setResult(RESULT_CANCELED, input);
                this.finish();
            }
            else if (!compressedImagesPathsList.isEmpty()) {
                // Removes the image and caption at the same index from both lists; the pager keeps
                // its position, so the field then shows the caption now held at that index.
                compressedImagesPathsList.remove(currentIndex);
                imagesMessagesList.remove(currentIndex);
                imagesThumbAdapter.notifyDataSetChanged();
                swipeAdapter.notifyDataSetChanged();

                etImageMessage.setText(imagesMessagesList.get(currentIndex));
            }
        }

        // Every menu item, delete included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}

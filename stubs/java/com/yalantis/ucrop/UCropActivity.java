// Stand-in for uCrop's crop screen (not the library's code): previews the source picture and, on OK, scales it to fit
// the requested maximum size, writes it as JPEG to the output Uri and returns RESULT_OK, or UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                throw new IllegalArgumentException("The picture could not be decoded");
            }
        } catch (Exception e) {
            finishWithError();
            return;
        }

        // The whole picture is kept and only scaled down in save, while uCrop's screen lets the
        // user pick a crop area.
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(bitmap);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(done);
        setContentView(layout);
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int maxWidth = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            Bitmap result = bitmap;
            if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            OutputStream out = getContentResolver().openOutputStream(output);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            finish();
        } catch (Exception e) {
            finishWithError();
        }
    }

    private void finishWithError() {
        // No data intent is set, so the caller gets no error back, unlike uCrop, which puts the
        // Throwable in the result for UCrop.getError.
        setResult(UCrop.RESULT_ERROR);
        finish();
    }
}

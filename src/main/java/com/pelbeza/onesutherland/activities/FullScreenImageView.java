/*
 * Shows one image in a zoomable TouchImageView, loading it through Glide with a placeholder
 * drawable. The source is the "url" extra if present; otherwise it is the "bitmap" extra, a byte
 * array decoded with BitmapFactory. With neither extra, a "No image found" toast appears instead.
 * The up arrow closes the screen.
 */
package com.pelbeza.onesutherland.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.views.TouchImageView;

public class FullScreenImageView  extends BaseActivity {

    TouchImageView touchImageView;

    public FullScreenImageView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        touchImageView = findViewById(R.id.touchScreen);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        Bundle extra = getIntent().getExtras();

        // When both extras are present, "url" wins and the byte array is ignored.
        if (extra != null && extra.containsKey("url")) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.placeholder);
            Glide.with(this)
                    .load(extra.getString("url"))
                    .apply(options)
                    .into(touchImageView);

        }else if (extra != null && extra.containsKey("bitmap")) {
            // The bytes must be an encoded image that BitmapFactory can read. If decoding returns
            // null, nothing is loaded and no toast is shown, so the view stays empty.
            byte[] byteArray = extra.getByteArray("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            if (bitmap != null) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder);
                Glide.with(this)
                        .load(bitmap)
                        .apply(options)
                        .into(touchImageView);
            }
        }else
            Toast.makeText(getApplicationContext(), "No image found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

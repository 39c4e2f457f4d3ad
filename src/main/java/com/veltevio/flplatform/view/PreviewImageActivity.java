/*
 * Displays one image from a URL given in the launching intent. onCreate sets up the layout and the
 * close button, then starts a background thread. That thread downloads and decodes the image and
 * posts the bitmap to the ImageView.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.ztk.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image at the extra "image_url"; tv_ok closes it.
 */
public class PreviewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewimage);
        final ImageView imageView = findViewById(R.id.imageView);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String url = getIntent().getStringExtra("image_url");
        // The image is read on a worker thread and shown on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot decode, and the view then just
                    // shows no image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A missing or malformed URL, a network error or any other failure is only
                    // logged; the screen stays open with an empty image.
                    LogUtil.log("PreviewImage", "load failed: " + e);
                }
            }
        }).start();
    }
}

/*
 * Opens a full-screen LargeImageView for the path or URL passed in the "imageUrl" extra, and
 * closes on a tap. Values that contain the app's package name are read as local files on the main
 * thread. Anything else is fetched over HTTP in an AsyncTask, and the resulting stream is handed
 * to the view on the UI thread.
 */
package com.zalritor.xiaogu.common.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.longimageview.LargeImageView;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LongImageActivity extends BaseActivity {

    @ViewInject(R.id.imageView)
    private LargeImageView imageView;

    private String imageUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_longimage;
    }

    @Override
    public void init() {
        // Callers must always supply the "imageUrl" extra, because contains is called on it
        // straight away.
        imageUrl = getIntent().getStringExtra("imageUrl");
        if (imageUrl.contains("com.zalritor.xiaogu")) {
            try {
                FileInputStream fis = new FileInputStream(imageUrl);
                imageView.setImage(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        URL url = new URL(imageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        // Only the connection and stream are opened here; the stream is read by
                        // setImage, which runs on the UI thread through runOnUiThread.
                        final InputStream in = new BufferedInputStream(connection.getInputStream());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImage(in);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, such as a malformed URL or an HTTP error, is only printed,
                        // and no image is set.
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Decodes a local file into a Bitmap, or returns null when the file does not exist.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}

/*
 * Full-screen viewer for one long image. The URL comes from the launching intent, and a background
 * thread downloads it with HttpURLConnection. The open stream is handed to LargeImageView on the
 * UI thread. A missing or empty URL leaves the view blank, and tapping the picture or the back
 * icon closes the screen.
 */
package com.zalritor.xiaogu.common.activities;

import android.view.View;
import android.widget.ImageView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.views.LargeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 超长图片显示
 *
 */
public class DisplayLongPictureActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = getClass().getName();
	private ImageView ivBack;
	private LargeImageView ivPicture;
	private String imageUrl;
	@Override
	public int getLayoutId() {
		return R.layout.activity_display_long_picture;
	}

	@Override
	public void init() {
		//findViewById
		iniComponent();
		//Data
		imageUrl = getIntent().getStringExtra("imageUrl");
		L.d(TAG, "url:"+ imageUrl);
		
		// Returns after the clicks are wired, so the screen still closes normally when there is no
		// image.
		if(imageUrl ==null || imageUrl.isEmpty()){
			return;
		}
		
		ImageLoader mImageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with a default configuration built from
        // this activity; the download below goes through HttpURLConnection instead.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(DisplayLongPictureActivity.this));
         
		// The network call runs off the main thread, where Android forbids network access.
		new Thread(){
        	public void run() {
				try {
					URL url=new URL(imageUrl);
					HttpURLConnection conn=(HttpURLConnection)url.openConnection();
					// Any status other than 200 is ignored without a message, leaving the picture
					// empty. The picture view reads the stream and closes it.
					if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
						 final InputStream is=conn.getInputStream();
						 // The stream is opened on the worker thread but read by the view, so it
						 // is passed across with runOnUiThread.
						 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ivPicture.setInputStream(is);
							}
						});

					} else {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void iniComponent(){
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPicture = (LargeImageView) findViewById(R.id.ivPicture);
		
		ivBack.setOnClickListener(this);
		ivPicture.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivPicture: {
			finish();
			break;
		}
		case R.id.ivBack: {
			finish();
			break;
		}
		default:
			break;
		}
		
	}
	
}

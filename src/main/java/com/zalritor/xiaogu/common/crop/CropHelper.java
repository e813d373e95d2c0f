package com.zalritor.xiaogu.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the gallery, camera and crop intents of a CropParams and turns their results into
 * CropHandler calls. Gallery: REQUEST_CROP. Camera: REQUEST_CAMERA, then a crop of the photo with
 * REQUEST_CROP (when params.enable).
 */
public class CropHelper {
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	private static final String CROP_ACTION = "com.android.camera.action.CROP";
	/** Size of the square crop result in pixels. */
	private static final int OUTPUT_SIZE = 300;
	/** Largest side of the compressed copy in pixels. */
	private static final int COMPRESS_SIZE = 1024;

	/**
	 * Picks a picture from the gallery, with the crop extras (square, written to params.uri) when
	 * params.enable.
	 */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (params.enable) {
			putCropExtras(intent, params);
		}
		return intent;
	}

	/** Takes a photo into params.uri. */
	public static Intent buildCameraIntent(CropParams params) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(params));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	private static Intent buildCropIntent(CropParams params) {
		Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(sharedUri(params), "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		putCropExtras(intent, params);
		return intent;
	}

	/**
	 * params.uri as a content uri of the app's FileProvider (manifest, xml/crop_paths): file uris
	 * may not leave the app from Android 7 on.
	 */
	private static Uri sharedUri(CropParams params) {
		return FileProvider.getUriForFile(params.context, params.context.getPackageName() + ".fileprovider",
				new File(params.uri.getPath()));
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE);
		intent.putExtra("outputY", OUTPUT_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(params));
	}

	/**
	 * Handles an activity result of REQUEST_CROP or REQUEST_CAMERA; other request codes are
	 * ignored.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCancel();
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null || params.uri == null) {
			handler.onFailed("CropParams not set");
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onFailed("Result code " + resultCode);
			return;
		}
		File file = new File(params.uri.getPath());
		if (!isFilled(file) && data != null) {
			// The picker or camera answered with the picture instead of writing params.uri.
			saveReturned(params, data, file);
		}
		if (!isFilled(file)) {
			handler.onFailed("No picture returned");
			return;
		}
		if (requestCode == REQUEST_CAMERA && params.enable) {
			handler.handleIntent(buildCropIntent(params), REQUEST_CROP);
			return;
		}
		handler.onPhotoCropped(params.uri);
		if (params.compress) {
			Uri compressed = compress(file);
			if (compressed != null) {
				handler.onCompressed(compressed);
			} else {
				handler.onFailed("Compression failed");
			}
		}
	}

	/** Deletes the files of the crop folder; true if all of them are gone. */
	public static boolean clearCacheDir() {
		File dir = CropParams.cacheDir;
		if (dir == null || !dir.exists()) {
			return true;
		}
		boolean cleared = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.delete()) {
					cleared = false;
				}
			}
		}
		return cleared;
	}

	private static boolean isFilled(File file) {
		return file.isFile() && file.length() > 0;
	}

	private static void saveReturned(CropParams params, Intent data, File file) {
		Uri returned = data.getData();
		try {
			if (returned != null && !returned.equals(params.uri)) {
				InputStream in = params.context.getContentResolver().openInputStream(returned);
				if (in == null) {
					return;
				}
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
				return;
			}
			Bundle extras = data.getExtras();
			Object bitmap = extras == null ? null : extras.get("data");
			if (bitmap instanceof Bitmap) {
				OutputStream out = new FileOutputStream(file);
				try {
					((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			}
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	/** Writes a JPEG copy of at most COMPRESS_SIZE pixels a side next to the file. */
	private static Uri compress(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int sampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > COMPRESS_SIZE) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		File target = new File(file.getParentFile(), "compressed_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
				bitmap.recycle();
			}
			return Uri.fromFile(target);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

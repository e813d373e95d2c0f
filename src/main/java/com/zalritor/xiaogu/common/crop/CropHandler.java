package com.zalritor.xiaogu.common.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives the outcome of a pick/crop flow run by CropHelper.handleResult; usually the Activity
 * that started it.
 */
public interface CropHandler {

	/** The cropped picture is in this file uri (the CropParams uri). */
	void onPhotoCropped(Uri uri);

	/** A smaller JPEG copy of the cropped picture, when CropParams.compress is set. */
	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	/** Starts this intent for a result with this request code (the crop step after the camera). */
	void handleIntent(Intent intent, int requestCode);

	CropParams getCropParams();
}

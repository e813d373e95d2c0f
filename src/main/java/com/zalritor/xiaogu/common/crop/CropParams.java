package com.zalritor.xiaogu.common.crop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Settings of one pick/crop flow and the file the picture ends up in.
 */
public class CropParams {
	/** Folder of the result files; CropHelper.clearCacheDir empties it. */
	static File cacheDir;

	/** file:// uri of the result file, a new name after each refreshUri. */
	public Uri uri;
	/** Whether the picked or taken picture is cropped (square). */
	public boolean enable = true;
	/** Whether a smaller JPEG copy is made after cropping (reported by onCompressed). */
	public boolean compress;

	final Context context;

	public CropParams(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File base = this.context.getExternalCacheDir();
		if (base == null) {
			base = this.context.getCacheDir();
		}
		cacheDir = new File(base, "cropper");
		refreshUri();
	}

	/** Points uri at a new, not yet existing file. */
	public void refreshUri() {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		uri = Uri.fromFile(new File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg"));
	}
}

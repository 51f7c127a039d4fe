/*
 * Builds a WallpaperItem in the background for each drawable name passed in. Each item holds a
 * downsampled full bitmap and an optional thumbnail from name plus "_small". When external storage
 * is present, each full image is also saved once as a JPEG. Items are published one at a time, so
 * the UI thread can update a modal loading dialog's percentage and hand each item to the activity.
 */
package com.jalvaza.wallpaper_demo;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailLoadTask extends AsyncTask<String, WallpaperItem, Void> {
	private int total;
	private int progress;
	private MainActivity activity;
	private File directory;

	public ThumbnailLoadTask(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	protected Void doInBackground(String... params) {
		boolean isSDPresent = activity.isSdCardAvailable();
		// Divisor for the progress percentage.
		total = params.length;

		if (isSDPresent) {
			directory = new File(Environment.getExternalStorageDirectory()
					+ "/sample_download/shangcheng/samplewallpaper/");
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}

		String packageName = activity.getPackageName();
		// e.g. com.example.app becomes com_example_app, the prefix of saved file names.
		String filePrefix = packageName.replace(".", "_");

		Resources res = activity.getResources();
		for (String name : params) {
			WallpaperItem item = new WallpaperItem();
			int resId = res.getIdentifier(name, "drawable", packageName);
			int thumbnailResId = res.getIdentifier(name + "_small", "drawable",
					packageName);
			item.name = name;
			if (resId != 0) {
				try {
					// 降低内存消耗
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first pass reads only the image size and allocates no pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(res, resId, options);
					int imageWidth = options.outWidth;
					// Images 1280 to 1599 wide get inSampleSize 2, e.g. 1440 wide decodes at 720,
					// and 1600 or wider get 3, while narrower ones keep full size.
					if (imageWidth >= 1280 && imageWidth < 1600) {
						options.inSampleSize = 2;
					} else if (imageWidth >= 1600) {
						options.inSampleSize = 3;
					}
					options.inJustDecodeBounds = false;
					item.fullBitmap = BitmapFactory.decodeResource(res, resId,
							options);
					item.resId = resId;
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				// The saved copy comes from the resource drawable, not from the downsampled
				// fullBitmap.
				if (isSDPresent) {
					String fileName = filePrefix + "_" + name + ".jpg";
					BitmapDrawable drawable = (BitmapDrawable) activity
							.getResources().getDrawable(resId);
					Bitmap bitmap = drawable.getBitmap();
					// overwrite is false, so a file saved on an earlier run is kept as it is.
					saveBitmapToFile(directory, bitmap, fileName, false);
				}
			}
			if (thumbnailResId != 0) {
				item.thumbBitmap = BitmapFactory.decodeResource(res,
						thumbnailResId);
			}
			// Items missing either drawable are still published, with that bitmap left null.
			publishProgress(item);
		}
		return null;
	}

	/**
	 * Saves the bitmap as a JPEG; an existing file is only replaced when
	 * overwrite is true.
	 */
	public void saveBitmapToFile(File dir, Bitmap bitmap,
			String fileName, boolean overwrite) {
		File file = new File(dir, fileName);
		if (file.exists()) {
			if (overwrite) {
				file.delete();
			} else {
				return;
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The stream is closed in finally even when compression throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void onLoadFinished(Void result) {
		dialog.dismiss();

	}

	protected void onProgress(WallpaperItem... values) {
		progress++;
		if (total == 0)
			return;
		// e.g. 3 of 8 items gives (3/8)*100 = 37.5, truncated to 37.
		int percentage = (int) (((float) progress / total) * 100);
		dialog.setMessage("加载进度:" + percentage + "%");
		
		// Only the first value is used because doInBackground publishes one item per call.
		activity.addWallpaperItem(values[0]);
	}

	private AlertDialog dialog;

	@Override
	protected void onPreExecute() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		int resId = activity.getResources().getIdentifier("loading_title",
				"string", activity.getPackageName());
		// The same string is used as the message until the first progress update replaces it.
		builder.setTitle(resId);
		builder.setMessage(resId);
		builder.setCancelable(false);
		// The dialog is created and shown at most once per task instance.
		if (dialog == null) {
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Dismisses the loading dialog after every item has been published.
		onLoadFinished(result);
	}

	@Override
	protected void onProgressUpdate(WallpaperItem... values) {
		onProgress(values);
	}
}

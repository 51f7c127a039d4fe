/*
 * Shows an image delivered through ImageLoadCallback in the ImageView given at construction,
 * clearing that view's background color first.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.lanvevio.livewallpapersetting.download.ImageLoadCallback;

public class BitmapViewCallback implements ImageLoadCallback {
	private ImageView imageView;
	public BitmapViewCallback(ImageView iv){
		this.imageView = iv;
	}
	@Override
	public Bitmap onImageLoaded(int position, Bitmap bitmap) {
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setImageBitmap(bitmap);
		return null;
	}
}

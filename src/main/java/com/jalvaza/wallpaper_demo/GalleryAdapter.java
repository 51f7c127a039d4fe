/*
 * Backs a gallery-style view with the activity's wallpaperItems list, so count, items and row
 * contents all read that shared list directly. Each row shows its item's thumbnail bitmap. Rows
 * are recycled through a ThumbHolder kept as the view tag, so the thumbnail view is looked up once
 * per inflated row.
 */
package com.jalvaza.wallpaper_demo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.myproject3.wallpaper.app.R;

class GalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	final MainActivity activity;

	public GalleryAdapter(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		// The context must be an Activity, or this cast throws.
		inflater = ((Activity) this.context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return activity.wallpaperItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.wallpaperItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbHolder holder;
		if (convertView == null) {
			holder = new ThumbHolder();
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder.thumb = convertView
					.findViewById(R.id.wallpaper_item_thumb);
			convertView.setTag(holder);
		} else {
			holder = (ThumbHolder) convertView.getTag();
		}
		WallpaperItem item = activity.wallpaperItems.get(position);
		// thumbBitmap is null when no "_small" drawable was found, so the row is shown with no
		// image.
		holder.thumb.setImageBitmap(item.thumbBitmap);
		return convertView;
	}
}

/*
 * Starts an APK download through the system DownloadManager into a temporary ".tmp" file and
 * records it as downloading. It then listens for the completion broadcast, renames the file and
 * records the outcome. All records live in one serialized HashMap in the app's files directory;
 * each write reads the whole map, replaces one entry and rewrites the file. installIntent builds
 * the installer intent used by both installApk and AppUtils.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Downloads an APK through Android's DownloadManager and keeps the download records.
 */
public class GoogleDownloader {

	/**
	 * Appended to the final name while loading, so the ".apk" name appears only after
	 * CompleteReceiver's rename succeeds.
	 */
	public static final String fileSuffix = ".tmp";
	private static final String ENTRIES_FILE = "download_entries";

	private final Context context;
	private final String url;
	private final String key;
	private final String name;
	private final String flag;

	public GoogleDownloader(Context context, String url, String key, String name, String flag) {
		this.context = context;
		this.url = url;
		this.key = key;
		this.name = name;
		this.flag = flag;
	}

	public long start() {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/jalvaza_download/SingleSpirit/");
		dir.mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		// For key "com.a.b" the download goes to com.a.b_0.apk.tmp in the SingleSpirit folder.
		request.setDestinationUri(Uri.fromFile(new File(dir, key + "_0.apk" + fileSuffix)));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		// Status 1 (downloading) is saved before the receiver is registered; if no matching
		// completion broadcast arrives, the record stays at 1.
		putEntry(context, key, new DownloadEntry(id, 1, key, flag));
		// Registered on the application context so it outlives the caller; each download gets its
		// own receiver bound to its id.
		context.getApplicationContext().registerReceiver(new CompleteReceiver(id, dir),
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		return id;
	}

	private class CompleteReceiver extends BroadcastReceiver {
		private final long id;
		private final File dir;

		CompleteReceiver(long id, File dir) {
			this.id = id;
			this.dir = dir;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Every completion broadcast reaches every registered receiver, so those for other ids
			// are ignored and this receiver stays registered.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
				return;
			}
			// Unregisters on the first matching broadcast, so the outcome is recorded once.
			ctx.unregisterReceiver(this);
			DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
			// Completion is broadcast for failed downloads too, so the status column decides; a
			// missing row counts as not done.
			boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
			cursor.close();
			File file = new File(dir, key + "_0.apk");
			// Because of the short-circuit &&, the rename runs only after a successful download,
			// and a failed rename also counts as not done.
			done = done && new File(dir, key + "_0.apk" + fileSuffix).renameTo(file);
			// Status becomes 2 (downloaded) when the file now has its ".apk" name, otherwise 0.
			updateEntry(ctx, key, new DownloadEntry(id, done ? 2 : 0, key, flag));
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, DownloadEntry> getEntries(Context ctx) {
		// A missing file means nothing has been recorded yet and yields an empty map.
		File file = new File(ctx.getFilesDir(), ENTRIES_FILE);
		if (!file.exists()) {
			return new HashMap<String, DownloadEntry>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (HashMap<String, DownloadEntry>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, DownloadEntry>();
		}
	}

	/**
	 * Class-level synchronization makes the read, change and rewrite of the whole file one step
	 * among putEntry callers; getEntries on its own takes no lock.
	 */
	public static synchronized void putEntry(Context ctx, String key, DownloadEntry entry) {
		HashMap<String, DownloadEntry> entries = getEntries(ctx);
		entries.put(key, entry);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), ENTRIES_FILE)))) {
			out.writeObject(entries);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as putEntry: the entry for this key is replaced.
	 */
	public static void updateEntry(Context ctx, String key, DownloadEntry entry) {
		putEntry(ctx, key, entry);
	}

	public static void installApk(File file, Context ctx) {
		ctx.startActivity(installIntent(file));
	}

	/** opens the system installer on the APK file */
	public static Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that is not an activity, such as a service or
		// the alarm in AppUtils.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

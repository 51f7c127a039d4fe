/*
 * Exposes download, install and launch operations to a page inside a WebView. Each APK is
 * identified by its package name (the key), which maps to a DownloadEntry kept by GoogleDownloader
 * and to a file named key_0.apk in jalvaza_download/SingleSpirit on external storage. Page calls
 * read or change an entry's integer status: status 1 is listed and cancelled as an active
 * download, 2 is listed as not installed, handleInstallSuccess moves 2 to 3, and deleting the file
 * turns 2 into 0 or 3 into 4. Every file lookup goes through packageFile, so a key that would
 * resolve outside that folder is refused. Several queries also repair records when the file and
 * the status disagree.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTop {

	/**
	 * This value is passed unchanged into every new DownloadEntry and GoogleDownloader and into
	 * the install report. Because it is static, every instance shares it.
	 */
	public static String flag = "soft";
	private Context context = null;
	private PackageManager packageManager = null;
	/**
	 * delDownLoadingPackage fetches this the first time it needs it and reuses it afterwards.
	 */
	private DownloadManager manager;
	/**
	 * Only the exact string "yes" makes isDownloadManage return true; any other value, including
	 * null, reads as no.
	 */
	private String isPackageManage = "no";
	/**
	 * This handler comes from the owning activity; loadSuccess posts an empty message to it, so
	 * the follow-up runs on the handler's thread instead of the JavaScript bridge thread.
	 */
	public Handler handler;
	
	public AppTop(Context context,String isPackageManage,Handler handler){
		this.context = context;
		this.isPackageManage = isPackageManage;
		this.handler = handler;
	}
	
	/**
	 * Returns null when the canonical path does not lie inside the download folder. For example, a
	 * key of "../x" resolves to the parent folder and is rejected, as is any key whose canonical
	 * path cannot be computed. Appending the separator to dirPath stops a sibling folder whose
	 * name only starts with SingleSpirit from passing the prefix test. Callers must check for
	 * null.
	 */
	private static File packageFile(String key){
		File dir = new File(Environment.getExternalStorageDirectory()
	            .toString()+"/jalvaza_download/SingleSpirit/");
		File file = new File(dir, key+"_0"+".apk");
		try {
			String dirPath = dir.getCanonicalPath()+File.separator;
			if(!file.getCanonicalPath().startsWith(dirPath)){
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
	
	/**
	 * Deletes every existing package file whose entry has status 2 or 3 and writes back 0 or 4
	 * respectively. Entries whose file is already gone keep their status. Entries in any other
	 * status, including 1, are not touched.
	 */
	public void cleanPackageWithDownLoadComplete(){
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			for(Map.Entry<String, DownloadEntry> entry : entries.entrySet()){
				DownloadEntry downLoadEntry = entry.getValue();
				if(downLoadEntry.status==2){
					String key = entry.getKey();
					File file = packageFile(key);
					if(file!=null&&file.exists()){
						file.delete();
						downLoadEntry.status = 0;
						GoogleDownloader.updateEntry(context, key, downLoadEntry);
					}
				}else if(downLoadEntry.status==3){
					String key = entry.getKey();
					File file = packageFile(key);
					if(file!=null&&file.exists()){
						file.delete();
						downLoadEntry.status = 4;
						GoogleDownloader.updateEntry(context, key, downLoadEntry);
					}
				}
			}
		}
	}
	
	@JavascriptInterface
	public void close(){
		// finishAndNotify casts the context to Activity, so this bridge must be built with an
		// Activity context, as ApplyActivity does.
		ApplyActivity.finishAndNotify(context);
	}
	
	@JavascriptInterface
	public void delAllPackage(){
		cleanPackageWithDownLoadComplete();
	}
	
	@JavascriptInterface
	public boolean delDownLoadingPackage(String key,String name){
		// Cancels only when the entry has status 1 and a positive downloadId that DownloadManager
		// actually removes; only then is the status reset to 0 and a toast shown. A missing entry,
		// any other status or a removal count of 0 returns false and changes nothing.
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		DownloadEntry entry = entries.get(key);
		if(entry==null){
			return false;
		}else{
			if(entry.status==1){
				if(manager==null){
					manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				}
				if(entry.downloadId>0&&manager.remove(entry.downloadId)>0){
					entry.status = 0;
					GoogleDownloader.updateEntry(context, key, entry);
					Toast.makeText(context, "亲，"+name+"已取消下载！", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public boolean delPackage(String key,String name){
		// This works like cleanPackageWithDownLoadComplete for a single key, plus a toast. It
		// returns false for an empty key, no records, no entry, a status other than 2 or 3, or a
		// missing or rejected file, and in those cases the record stays unchanged.
		if(key==null||"".equals(key)){
			return false;
		}
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		DownloadEntry entry = null;
		if(entries!=null){
			entry = entries.get(key);
		}else{
			return false;
		}
		if(entry==null){
			return false;
		}else {
			if(entry!=null&&entry.status==2){
					File file = packageFile(key);
					if(file!=null&&file.exists()){
						file.delete();
						entry.status = 0;
						GoogleDownloader.updateEntry(context, key, entry);
						Toast.makeText(context, "亲，"+name+"的安装包已删除！", Toast.LENGTH_SHORT).show();
						return true;
					}else{
						return false;
					}
			}else if(entry!=null&&entry.status==3){
				File file = packageFile(key);
				if(file!=null&&file.exists()){
					file.delete();
					entry.status = 4;
					GoogleDownloader.updateEntry(context, key, entry);
					Toast.makeText(context, "亲，"+name+"的安装包已删除！", Toast.LENGTH_SHORT).show();
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public boolean down(String channelId,String cid,String url,String key,String name) {
		boolean result = false;
		// The checks run in this order: no network (networkType -1) and unmounted storage each
		// show a toast and return false, a key rejected by packageFile returns false silently, and
		// only then does the download start.
		if(AppConstants.networkType==-1){
			Toast.makeText(context, "亲，没有网络哦！", Toast.LENGTH_LONG).show();
		}else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, "亲，找不到手机的SD卡！", Toast.LENGTH_LONG).show();
		}else if(packageFile(key)==null){
			return result;
		}else{
			GoogleDownloader downLoader = new GoogleDownloader(context, url, key, name,flag);
			downLoader.start();
			// The name saved here is what downloadingJson and unInstallJson read back for display,
			// so they can show it before the APK can be parsed.
			ActionReporter.saveValue(context, ActionReporter.PREFS_NAME, key, name);
			
			//广播通知正在下载
			Intent intent = new Intent(ServiceHelper.ACTION_START_DOWNLOAD);
			intent.putExtra("packageName", key);
			intent.putExtra("channelId", channelId);
			intent.putExtra("cid", cid);
			context.sendBroadcast(intent);
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds a JSON array of {package_name, name} for each entry with status 1. It returns null,
	 * not an empty array, when there are no records or no entry matches.
	 */
	public String downloadingJson(){
		String returnStr = null;
		JSONArray jsonArray = null;
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			jsonArray= new JSONArray();
			PackageManager pm = context.getPackageManager();
			for(Map.Entry<String, DownloadEntry> entry : entries.entrySet()){
				DownloadEntry downLoadEntry = entry.getValue();
				if(downLoadEntry.status==1){
					String key = entry.getKey();
					String name = (String) ActionReporter.loadValue(context, ActionReporter.PREFS_NAME, key, "");
					// When no name was saved, the label is read from the APK file itself.
					// sourceDir and publicSourceDir must point at the file, or getApplicationLabel
					// cannot load the archive's resources. The label found is saved so later calls
					// skip the parse; if the file cannot be parsed, the name stays empty.
					if("".equals(name)){
						String filePath = Environment.getExternalStorageDirectory()
					            .toString()+"/jalvaza_download/SingleSpirit/"+key+"_0.apk";
				        PackageInfo info=pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);//读取apk内的包名，应用名等信息
						if(info!=null){
							ApplicationInfo appInfo = info.applicationInfo;
							appInfo.sourceDir=filePath;
							appInfo.publicSourceDir=filePath;
							name=(String)pm.getApplicationLabel(appInfo);//获取应用名称
							ActionReporter.saveValue(context, ActionReporter.PREFS_NAME, key, name);
						}
					}
					JSONObject json = new JSONObject();
					try {
						json.put("package_name", key);
						json.put("name", name);
						jsonArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(jsonArray!=null&&jsonArray.length()!=0){
			returnStr = jsonArray.toString();
		}
		return returnStr;
	}
	
	@JavascriptInterface
	public String getAppChannelId(){
		return "0";
	}
	
	@JavascriptInterface
	public String getAppCid(){
		return "0";
	}
	
	@JavascriptInterface
	public String getCacheDefaultData(){
		// Returns the cached value only when it is a String; a cache miss or any other type yields
		// null.
		Object obj = ServiceHelper.readCache(ServiceHelper.CACHE_DEFAULT_KEY, context);
		if(obj!=null&&obj instanceof String){
			return (String) obj;
		}
		return null;
	}
	
	@JavascriptInterface
	public String getChannelId(){
		// An empty channelId is treated as not loaded yet. The asset is read once and stored in
		// the shared AppConstants field; if the read fails the field stays empty and the next call
		// tries again.
		if("".equals(AppConstants.channelId)){
			try {
				AppConstants.channelId = AssetReader.readAsString(context.getAssets().open("CoreTop/res/strings.xml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return AppConstants.channelId;
	}
	
	@JavascriptInterface
	public String getDownLoadingPackages(){
		return downloadingJson();
	}
	
	@JavascriptInterface
	public String getImei(){
		// The looked-up IMEI is kept in AppConstants; an empty result is looked up again on the
		// next call.
		if("".equals(AppConstants.imei)){
			AppConstants.imei = ServiceHelper.getImei(context);
		}
		return AppConstants.imei;
	}
	
	@JavascriptInterface
	public String getNotInstallPackages(){
		return unInstallJson();
	}
	
	@JavascriptInterface
	public String getVersion(){		
		return CoreService.version;
	}
	
	//下载记录已被清除，但安装包仍在
	public boolean handleCleanDataButPackageExist(String key){
		// Recreates a status 2 entry with downloadId -1 when the record is gone but the file is
		// still present, so isDownSuccess can report true. Returns false when storage is not
		// mounted or the file is absent or rejected.
		boolean result = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = packageFile(key);
			if(file!=null&&file.exists()){
				//改成成功状态
				GoogleDownloader.putEntry(context,key, new DownloadEntry(-1, 2,key, flag));
				result = true;
			}
		}
		return result;
	}
	
	public void handleInstallSuccess(String key){
		// Only a status 2 entry moves to 3, replaced by a new entry with downloadId -1, and the
		// type 16 report with key and flag is sent only on that move. A repeated call therefore
		// finds status 3 and sends nothing.
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			DownloadEntry downLoadEntry = entries.get(key);
			if(downLoadEntry!=null&&downLoadEntry.status==2){
				GoogleDownloader.putEntry(context,key, new DownloadEntry(-1, 3,key, flag));
				Map<String, String> reportMap = new HashMap<String, String>();
				reportMap.put("type", "16");
				reportMap.put("p", key);
				reportMap.put("flag", flag);
				ServiceHelper.sendReport(context, reportMap);
			}
		}
	}
	
	//手机中安装包被手动清理
	public void handlePackageNotExist(String key){
		// A status 3 entry is left as it is. Any other existing entry is reset to 0, including one
		// with status 1. A missing record is ignored.
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			DownloadEntry downLoadEntry = entries.get(key);
			if(downLoadEntry!=null){
				if(downLoadEntry.status==3){
					
				}else{
					downLoadEntry.status = 0;
					GoogleDownloader.putEntry(context, key, downLoadEntry);
				}
			}
		}
	}
	
	@JavascriptInterface
	public boolean install(String key){
		// Returns true once the file has been handed to GoogleDownloader.installApk, not when
		// installation finishes; this method never changes the entry's status.
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}else{
			File file = packageFile(key);
			if(file!=null&&file.exists()){
				GoogleDownloader.installApk(file, context);
				result = true;
			}
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean isDownStatus(String key){
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			DownloadEntry downLoadEntry = entries.get(key);
			if(downLoadEntry!=null){
				if(downLoadEntry.status==1){
					result = true;
				}
			}
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean isDownSuccess(String key){
		// A missing record set or missing entry falls back to handleCleanDataButPackageExist,
		// which may recreate the entry. An existing entry in any status other than 2 returns false
		// even if its file is present.
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			DownloadEntry downLoadEntry = entries.get(key);
			if(downLoadEntry!=null){
				if(downLoadEntry.status==2){
					result = true;
				}
			}else{
				result = handleCleanDataButPackageExist(key);
			}
		}else{
			result = handleCleanDataButPackageExist(key);
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean isDownloadManage(){
		return "yes".equals(isPackageManage);		
	}
	
	@JavascriptInterface
	public boolean isExistsPackage(String key){
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}
		File file = packageFile(key);
		if(file!=null&&file.exists()){
			result = true;
		}else{
			// This is a side effect of the check: a missing file makes handlePackageNotExist reset
			// the entry, so polling this method also repairs stale records.
			handlePackageNotExist(key);
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean isInstall(String key) {
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}
		// Installation is tested by asking for the package's info. NameNotFoundException is
		// swallowed and leaves info null, which gives false.
		if(packageManager==null){
			packageManager = context.getPackageManager();
		}
		PackageInfo info = null;
		try{
			info = packageManager.getPackageInfo(key, 0);
		}catch(PackageManager.NameNotFoundException notFound){
			
		}
		if(info!=null){
			result = true;
		}
		return result;
	}
	
	@JavascriptInterface
	public void loadSuccess(){
		// This only posts an empty message to the activity's handler; what happens next is decided
		// there.
		handler.sendEmptyMessage(3);
	}
	
	@JavascriptInterface
	public boolean open(String key){
		boolean result = false;
		if(key==null||"".equals(key)){
			return result;
		}
		// findLauncherActivity returns "" for a package with no launcher activity, including one
		// that is not installed. buildLaunchIntent then yields null, so open returns false instead
		// of throwing.
		String mainName = ApplyActivity.findLauncherActivity(context, key);
		Intent intent = ApplyActivity.buildLaunchIntent(key, mainName);
		// no launcher activity found for the package
		if(intent==null){
			return result;
		}
		context.startActivity(intent);
		result = true;
		return result;
	}
	
	/**
	 * Same construction as downloadingJson but for status 2 entries. Returns null when nothing
	 * matches.
	 */
	public String unInstallJson(){
		String returnStr = null;
		JSONArray jsonArray = null;
		HashMap<String, DownloadEntry> entries = GoogleDownloader.getEntries(context);
		if(entries!=null){
			jsonArray= new JSONArray();
			PackageManager pm = context.getPackageManager();
			for(Map.Entry<String, DownloadEntry> entry : entries.entrySet()){
				DownloadEntry downLoadEntry = entry.getValue();
				if(downLoadEntry.status==2){
					String key = entry.getKey();
					String name = (String) ActionReporter.loadValue(context, ActionReporter.PREFS_NAME, key, "");
					if("".equals(name)){
						String filePath = Environment.getExternalStorageDirectory()
					            .toString()+"/jalvaza_download/SingleSpirit/"+key+"_0.apk";
				        PackageInfo info=pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);//读取apk内的包名，应用名等信息
						if(info!=null){
							ApplicationInfo appInfo = info.applicationInfo;
							appInfo.sourceDir=filePath;
							appInfo.publicSourceDir=filePath;
							name=(String)pm.getApplicationLabel(appInfo);//获取应用名称
							ActionReporter.saveValue(context, ActionReporter.PREFS_NAME, key, name);
						}
					}
					JSONObject json = new JSONObject();
					try {
						json.put("package_name", key);
						json.put("name", name);
						jsonArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(jsonArray!=null&&jsonArray.length()!=0){
			returnStr = jsonArray.toString();
		}
		return returnStr;
	}
}

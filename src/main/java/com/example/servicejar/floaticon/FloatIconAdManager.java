/*
 * Decides which floating ad, if any, to show, and drives the shared overlay view. dealWithAd
 * prefers the daily plan entry from DPlanManager. Otherwise it picks the first stored ad that is
 * not yet displayed and whose package is not installed. It shows that ad only once its icon bitmap
 * is on disk, and otherwise starts the icon download. Clicks come back through AdClickListener
 * into handleAdClick, which opens the daily plan screen or launches, installs or downloads the app
 * and then marks the ad displayed. The instance, the context and the overlay view are static and
 * shared, so getInstance must be called before any other member.
 */
package com.example.servicejar.floaticon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.example.servicejar.AdConfig;
import com.example.servicejar.AdController;
import com.example.servicejar.ApiFactory;
import com.example.servicejar.Config;
import com.example.servicejar.CoreService;
import com.example.servicejar.ServerApi;
import com.example.servicejar.common.dao.greendao.FloatIconAd;
import com.example.servicejar.common.dao.greendao.FloatIconAdDao;
import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.DateTimeUtils;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.NetUtils;
import com.example.servicejar.common.util.SLog;
import com.example.servicejar.dailyplan.DPlanManager;
import com.example.servicejar.dailyplan.TimeAdActivity;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class FloatIconAdManager {
    private static final String TAG = FloatIconAdManager.class.getSimpleName();
    /**
     * Package-visible so the callbacks can reach it; every later getInstance call overwrites it
     * with the context passed in.
     */
    static Context mContext = null;
    private static FloatIconAdManager sInstance = null;
    /**
     * Created on the first getInstance call and reused afterwards, even when a later call passes a
     * different context.
     */
    private static FloatIconView sFloatIconView = null;

    private FloatIconAdManager(Context mContext) {
        this.mContext = mContext;
    }

    private void downloadIcon(FloatIconAd iconAd) {
        final String url = iconAd.getIconUrl();
        final String dest = iconAd.getIconPath();
        File destFile = new File(dest);
        // Any old file at the icon path is removed first, so the download writes a fresh copy.
        if(destFile != null && destFile.exists()){
            destFile.delete();
        }
        final FinalHttp fileHttp = new FinalHttp();
        // ImageDownloadCallBack does not call back into this manager, so the icon appears only
        // when a later dealWithAd finds the file on disk.
        fileHttp.download(url, dest, new ImageDownloadCallBack(this));
    }

    final void handleAdClick(FloatIconAd ad) {
        // The daily plan entry is recognised by its name alone, because dealWithAd builds it with
        // only a name set.
        if(TextUtils.equals("每日计划", ad.getName())) {
            SLog.e("DPlan", " 每日广告 被点击");
            Intent intent = new Intent(mContext, TimeAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_src", 3);
            mContext.startActivity(intent);
            Config.setDPlanFloatShowTime(mContext, new Date().getTime());
        }
        else {
            // Three outcomes are checked in order. An installed app is launched. An already
            // downloaded apk is handed to installAppByAlarm. Only otherwise is the apk download
            // started, counted with type 20 and the show time recorded, and checkIfAdCanShow reads
            // that time to block further ads for the rest of the day.
            if (AppUtils.hasPackage(mContext, ad.getPackageName())) {
                AppUtils.startApp(mContext, ad.getPackageName());
            } else if (DownloadHelper.hasApkDownloaded(mContext, ad.getPackageName())) {
                File destFile = DownloadHelper.getLoadedFileByPackName(mContext, ad.getPackageName());
                AppUtils.installAppByAlarm(mContext, destFile);
            } else {
                SLog.e("FloatIcon", " Float icon 广告被点击");
                downloadApk(mContext, ad);
                tongji(20, ad.getPackageName());
                Config.setFloatIconShowTime(mContext, new Date().getTime());
            }
            // Every ordinary ad click, whichever branch ran, marks the ad displayed, so
            // findUndisplayedAd skips it from then on.
            FloatIconAdDao floatIconDao = AdController.getDaoMaster(mContext).newSession().getFloatIconAdDao();
            ad.setDisplayed(true);
            floatIconDao.update(ad);
        }
    }

    /**
     * Returns the first ad with Displayed false whose package is not installed, in the order the
     * query returns them. Returns null when the query is empty or every candidate's app is already
     * installed.
     */
    private FloatIconAd findUndisplayedAd() {
        FloatIconAdDao floatIconDao = AdController.getDaoMaster(mContext).newSession().getFloatIconAdDao();
        QueryBuilder<FloatIconAd> queryBuilder = floatIconDao.queryBuilder();
        queryBuilder.where(FloatIconAdDao.Properties.Displayed.eq(false));
        final List<FloatIconAd> floatAds = queryBuilder.list();
        if(floatAds != null && floatAds.size() > 0){
            FloatIconAd targetAd = null;
            for(FloatIconAd ad:floatAds){
                if (!AppUtils.hasPackage(mContext, ad.getPackageName())) {
                    targetAd = ad;
                    break;
                }
            }
            return targetAd;
        }
        return null;
    }

    /**
     * 通过CoreService下载广告的apk
     */
    public static boolean downloadApk(final Context context, final FloatIconAd apkEntity) {
        // The download itself runs in CoreService. This method only builds the intent with the
        // URL, the ad name as title and a temporary file name carrying a _float suffix, and it
        // returns true whatever the outcome.
        final String url = ServerApi.FloatIconAdApi.getAppDownloadUrl(context, apkEntity.getAdId());
        final Intent service = new Intent(context, CoreService.class);
        service.setAction(CoreService.ACTION_DOWNLOAD_APK);
        service.putExtra("download_url", url);
        String dest = DownloadHelper.makeDownloadFileTempName("_float", apkEntity.getPackageName());
        service.putExtra("title_name", apkEntity.getName());
        service.putExtra("dest_name", dest);

        context.startService(service);

        return true;
    }

    /**
     * Lazy singleton without synchronization. The first call also creates the overlay view, which
     * adds its hidden window to the window manager as a side effect.
     */
    public static FloatIconAdManager getInstance(Context context){
        if(sInstance == null){
            sInstance = new FloatIconAdManager(context);
        }else{
            mContext = context;
        }

        if(sFloatIconView == null){
            sFloatIconView = new FloatIconView(context);
        }
        return sInstance;
    }

    /**
     * returns false if the switch is off, an ad was already shown today or there is no network
     */
    public boolean checkIfAdCanShow(){
        if(!AdConfig.isFloatIconAdEnable(mContext)){
            SLog.e("FloatIcon","ShowFloatIcon fail:  总开关关闭");
            return false;
        }
        // The show time is written in handleAdClick when an apk download starts. One such click
        // therefore blocks ordinary ads until the next day.
        if(DateTimeUtils.isToday(Config.getFloatIconShowTime(mContext))){
            SLog.e("FloatIcon","ShowFloatIcon fail:  今天已经显示过了");
            return false;
        }

        if(!NetUtils.isAvalible(mContext)){
            return false;
        }
        return true;
    }

    public void dealWithAd() {
        Bitmap bitmap = null;
        FloatIconAd targetAd = null;

        // A visible icon is never replaced; a new ad waits until the current one has been hidden.
        if (isViewVisible()) {
            SLog.e("FloatIcon","ShowFloatIcon fail: mFloatIconView.isVisible()");
            return;
        } else {
            DPlanManager dPlanMgr = DPlanManager.getInstance(mContext);

            // The daily plan takes priority and bypasses checkIfAdCanShow, so the master switch,
            // the once-a-day limit and the network check do not apply to it.
            if (dPlanMgr.checkIfFloatCanShow()) {
                targetAd = new FloatIconAd();
                targetAd.setName("每日计划");
                bitmap = dPlanMgr.getIconBitmap();
            }

            if (targetAd == null && checkIfAdCanShow()) {
                targetAd = findUndisplayedAd();

                // A missing icon path or file leaves bitmap null, which leads to the download
                // branch below.
                if (targetAd != null && !TextUtils.isEmpty(targetAd.getIconPath())) {
                    File destFile = new File(targetAd.getIconPath());
                    if (destFile != null && destFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(targetAd.getIconPath());
                    }
                }
            }

            if (targetAd != null) {
                // Without a bitmap nothing is shown this round; the same ad is tried again on a
                // later dealWithAd call once its icon file exists.
                if (bitmap == null) {
                    //广告图还未下载，则下载
                    SLog.e("FloatIcon","ShowFloatIcon fail: 广告图片还未下载, 请求下载： url = "+targetAd.getIconUrl());
                    downloadIcon(targetAd);
                    return;
                } else {
                    showAd(targetAd, bitmap);
                }
            } else {
                SLog.e("FloatIcon","FloatIcon fail:  targetAd == null");
                if(isViewVisible()){
                    hideView();
                }
            }
        }
    }

    public void hideView() {
        sFloatIconView.hide();
    }

    public boolean isViewVisible() {
        return sFloatIconView.isVisible();
    }

    /**
     * Binds the bitmap, the ad name as caption and a fresh AdClickListener to the shared view,
     * then shows it. Returns false and leaves the view unchanged when bitmap is null.
     */
    public boolean showAd(FloatIconAd targetAd, Bitmap bitmap) {
        boolean isShow = false;
        if (bitmap != null) {
            sFloatIconView.setBitmap(bitmap);
            sFloatIconView.setText(targetAd.getName());
            sFloatIconView.setOnAdClickedListener(new AdClickListener(this, targetAd));
            showView();

            isShow = true;

            // Show events are counted with tongji type 19 for ordinary ads and through DPlanAdApi
            // for the daily plan entry.
            if(!TextUtils.equals("每日计划", targetAd.getName())) {
                tongji(19, targetAd.getPackageName());
            }
            else{
                ServerApi.DPlanAdApi.tongji(mContext, 46, mContext.getPackageName(), 3);
            }
        } else {
            SLog.e("FloatIcon","FloatIcon fail: 没有可显示的bitmap path = ");
        }

        return isShow;
    }

    public void showView(){
        sFloatIconView.show();
    }

    /**
     * Sends a stats event as a map of the numeric type (as text) and the package name through
     * ApiFactory.tongji.
     */
    public void tongji(int type, String packageName){
        final Map<String,String> map = new HashMap<String,String>();
        map.put("type",type+"");
        map.put("p", packageName);
        ApiFactory.tongji(mContext, map);
    }

    /**
     * Requests the ad list with the shared request params plus this app's package as p.
     * AdsUpdateCallBack handles the response and rewrites the stored table.
     */
    public void updateAds() {
        FinalHttp fhttp = new FinalHttp();
        AjaxParams ajaxParams = ServerApi.FloatIconAdApi.getAjaxParams(mContext);
        ajaxParams.put("p", mContext.getPackageName());
        final String url = "http://ads.example/client/v2/spiritRecomment";
        SLog.e("Url", FinalHttp.getUrlWithQueryString(url, ajaxParams));

        fhttp.get(url, ajaxParams, new AdsUpdateCallBack(this));
    }
}

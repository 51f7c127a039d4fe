/*
 * Handles the ad list response requested by FloatIconAdManager.updateAds. It parses each JSON
 * array element into a FloatIconAd, broadcasts a data-update intent, starts an icon image fetch
 * for each ad and then replaces the whole float-icon table with the new list. Parsing uses the
 * manager's static context, so getInstance must have run before the response arrives.
 */
package com.example.servicejar.floaticon;

import android.content.Intent;

import com.example.servicejar.AdController;
import com.example.servicejar.ApiFactory;
import com.example.servicejar.common.dao.greendao.FloatIconAd;
import com.example.servicejar.common.dao.greendao.FloatIconAdDao;
import com.example.servicejar.common.util.SLog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

class AdsUpdateCallBack extends AjaxCallBack {
    final FloatIconAdManager manager;

    AdsUpdateCallBack(FloatIconAdManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Object t) {
        handleUpdateResponse((String)t);
    }

    public void handleUpdateResponse(String response) {
        SLog.d("FloatIcon", "update float icon ads: onSuccess  == " + response);
        try {
            JSONArray jsonArray = new JSONArray(response);

            // An empty array keeps the previous ads; only a non-empty response replaces the stored
            // table.
            if (jsonArray != null && jsonArray.length() > 0) {
                List<FloatIconAd> floatAds = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String adStr = jsonArray.getString(i);

                    FloatIconAd ad = FloatIconAd.newInstance(FloatIconAdManager.mContext, adStr);

                    floatAds.add(ad);
                }

                if (floatAds != null && floatAds.size() > 0) {
                    // 发送数据更新的广播
                    FloatIconAdManager.mContext.sendBroadcast(new Intent(
                            ApiFactory.TABLE_DATA_UPDATE));

                    for (int i = 0; i < floatAds.size(); i++) {
                        FloatIconAd ad = floatAds.get(i);
                        AdController.loadImgAndSave(ad.getIconUrl(), ad.getIconPath());
                    }

                    FloatIconAdDao floatIconDao = AdController.getDaoMaster(FloatIconAdManager.mContext).newSession().getFloatIconAdDao();
                    // deleteAll before insertInTx makes the table hold exactly the latest
                    // response, so the displayed flags stored for earlier rows go with them.
                    floatIconDao.deleteAll();
                    floatIconDao.insertInTx(floatAds);
                }
            }

        } catch (JSONException e) {
            // A JSON error on any element aborts the whole update, because the broadcast and the
            // save only happen after the loop completes.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable t , int errorNo, String strMsg) {
        t.printStackTrace();
    }
}

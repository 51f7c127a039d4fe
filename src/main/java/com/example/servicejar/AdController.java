/*
 * Holds the process-wide DaoMaster over servicejar.db and starts file downloads whose results
 * nobody waits for.
 */
package com.example.servicejar;

import android.content.Context;

import com.example.servicejar.common.dao.greendao.DaoMaster;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AdController {
    private static DaoMaster sDaoMaster = null;

    /** the app's one database */
    public static synchronized DaoMaster getDaoMaster(Context context) {
        // Synchronized lazy creation: the first caller opens the writable database with the
        // application context, so a passed activity is not retained, and later calls get the same
        // master.
        if (sDaoMaster == null) {
            sDaoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(context.getApplicationContext(), "servicejar.db", null)
                    .getWritableDatabase());
        }
        return sDaoMaster;
    }

    public static void loadImgAndSave(String url, String path) {
        // The empty AjaxCallBack ignores the outcome, so callers get neither a result nor an error
        // back.
        new FinalHttp().download(url, path, new AjaxCallBack());
    }
}

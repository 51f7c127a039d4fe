/*
 * Download callback for float icon images started by FloatIconAdManager.downloadIcon. A success is
 * cast to File and passed on to the base AjaxCallBack. A failure is logged with its stack trace.
 * Neither result calls back into the manager, so a fetched icon is only used by the next
 * dealWithAd that finds the file.
 */
package com.example.servicejar.floaticon;

import com.example.servicejar.common.util.SLog;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

class ImageDownloadCallBack extends AjaxCallBack {
    final FloatIconAdManager manager;

    ImageDownloadCallBack(FloatIconAdManager manager) {
        super();
        this.manager = manager;
    }

    public void onDownloadSuccess(File t) {
        super.onSuccess(t);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        SLog.d("FloatIcon", "Loadding image failure");
        t.printStackTrace();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(Object t) {
        onDownloadSuccess((File)t);
    }
}

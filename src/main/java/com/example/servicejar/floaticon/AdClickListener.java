/*
 * Click handler for the floating ad icon: while the overlay is showing, it passes its bound ad to
 * the manager's click handling and then hides the overlay.
 */
package com.example.servicejar.floaticon;

import android.view.View;

import com.example.servicejar.common.dao.greendao.FloatIconAd;

class AdClickListener implements View.OnClickListener{
    private final FloatIconAd ad;
    final FloatIconAdManager manager;

    AdClickListener(FloatIconAdManager manager, FloatIconAd ad) {
        this.manager = manager;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        if(manager.isViewVisible()){
            manager.handleAdClick(ad);
            manager.hideView();
        }
    }
}

/*
 * Forwards clicks on the floating icon image to the listener passed to
 * FloatIconView.setOnAdClickedListener, and does nothing when that listener is null.
 */
package com.example.servicejar.floaticon;

import android.view.View;

class ClickDelegateListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    final FloatIconView view;

    ClickDelegateListener(FloatIconView view, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}

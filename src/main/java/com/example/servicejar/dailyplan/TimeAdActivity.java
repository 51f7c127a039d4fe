/*
 * Builds the daily-plan screen in code, with no layout resource: a white, centered, vertical
 * column holding the icon bitmap from the DPlanManager singleton, above a black caption. The
 * caption is the daily-plan title and today's date. Nothing is kept in fields, so the whole screen
 * is rebuilt on every onCreate, including after a rotation.
 */
package com.example.servicejar.dailyplan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the daily plan (每日计划), opened from its floating icon.
 */
public class TimeAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);

        ImageView iconView = new ImageView(this);
        iconView.setImageBitmap(DPlanManager.getInstance(this).getIconBitmap());
        layout.addView(iconView);

        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.BLACK);
        // The newline puts the date on its own line. DateFormat.getDateInstance() uses the default
        // locale and style, so the date text differs from device to device.
        titleView.setText("每日计划\n" + DateFormat.getDateInstance().format(new Date()));
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        setContentView(layout);
    }
}

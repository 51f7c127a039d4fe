package com.example.servicejar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CoreService extends Service {

	public static String version = "1.0";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

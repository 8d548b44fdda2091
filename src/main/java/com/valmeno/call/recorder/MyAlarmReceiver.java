package com.valmeno.call.recorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires when the app was not opened for five days (the main screen pushes the alarm back at every
 * start) and reminds the user with a notification that opens the main screen.
 */
public class MyAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, CallRecordingAppActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notify)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.Reminder))
				.setContentIntent(openApp)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, notification);
	}
}

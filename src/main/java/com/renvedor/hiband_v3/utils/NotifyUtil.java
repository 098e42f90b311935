/*
 * Posts and clears a single app notification that reopens MainActivity, mainly to announce a lost
 * Bluetooth connection. showNormal builds the notification, then setAlarmParams adds sound and
 * vibration according to the "voice" and "viberate" preference values. Clear removes it. Both use
 * notification id 0, so a new post replaces the earlier one. setAlarmParams1 decides the same
 * settings from the phone's ringer mode instead.
 */
package com.renvedor.hiband_v3.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.renvedor.hiband_v3.MainActivity;
import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.base.MySharedPf;

public class NotifyUtil {

	/**
	 * Only desstate 1 sets the icon, title and "disconnected" text; any other value builds the
	 * notification without them.
	 */
	public static void showNormal(Context context, int desstate) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 and flags 0, so repeated calls get the same PendingIntent targeting
		// MainActivity.
		PendingIntent contentIntent = 
				PendingIntent.getActivity(
						context,
						0,
						intent,
						0);
		
		builder.setContentIntent(contentIntent);
		if (desstate == 1) {
			builder.setSmallIcon(R.drawable.logo).setTicker(null)
			.setContentInfo(null).setContentTitle(context.getResources().getString(R.string.app_name))
			.setContentText(context.getResources().getString(R.string.ble_disconnect)).setAutoCancel(true);	
		}
		
		
		Notification notification = builder.build();

		// Runs after build() because it sets fields on the built Notification rather than on the
		// builder.
		setAlarmParams(context, notification);

		// Id 0 is the id Clear cancels.
		manager.notify(0, notification);
	}
	
	public static void Clear(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}
	
	
	/**
	 * A preference value of exactly 1 turns the feature on; any other value turns it off.
	 */
	private static void setAlarmParams(Context mAppContext, Notification nf) {
		MySharedPf msp = MySharedPf.getInstance(mAppContext);
		int viberate = msp.getInt("viberate");
		int voice = msp.getInt("voice");
		// 如果闹铃响，构造默认
		if (voice == 1) {
			// Points at the beep raw resource by its integer id under this app's package.
			nf.sound = Uri.parse("android.resource://"
					+ mAppContext.getPackageName() + "/" + R.raw.beep);
		} else {
			nf.sound = null;
		}
		// 如果震动，构造默认
		if (viberate == 1) {
			nf.defaults |= Notification.DEFAULT_VIBRATE; // 加上震动
		} else {
			nf.vibrate = null;
		}
	}

	/**
	 * Ringer mode decides first: silent clears both sound and vibration, vibrate mode keeps only
	 * vibration, and normal mode falls back to the preferences.
	 */
	private static void setAlarmParams1(Context mAppContext, Notification nf) {
		AudioManager amr = (AudioManager) mAppContext
				.getSystemService(Context.AUDIO_SERVICE);
		int volMode = amr.getRingerMode();
		switch (volMode) {
		case AudioManager.RINGER_MODE_NORMAL: {
			int viberate = 0;
			int voice = 0;

			MySharedPf msp = MySharedPf.getInstance(mAppContext);
			viberate = msp.getInt("viberate");
			voice = msp.getInt("voice");

			// 如果闹铃响，构造默认
			if (voice == 1) {
				Uri sound = Uri.parse("android.resource://package_name/raw/beep.ogg");
				nf.sound = Uri.parse("android.resource://"
						+ mAppContext.getPackageName() + "/" + R.raw.beep);
				nf.defaults = Notification.DEFAULT_SOUND;
			}
			// 如果震动，构造默认
			if (viberate == 1) {
				// A ringer vibrate setting of 0 or 2 clears vibration; any other value adds the
				// default vibration.
				if (amr
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == 0) {
					nf.vibrate = null;
				} else if (amr
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == 2) {
					nf.vibrate = null;
				} else {
					nf.defaults |= Notification.DEFAULT_VIBRATE; // 加上震动
				}

			} else {
				nf.vibrate = null;
			}

			break;
		}
		case AudioManager.RINGER_MODE_SILENT:
			nf.sound = null;
			nf.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE: {
			nf.sound = null;
			nf.defaults |= Notification.DEFAULT_VIBRATE; // 加上震动
		}
			break;
		}

	}


}

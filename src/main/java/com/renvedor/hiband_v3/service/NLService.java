/*
 * Listens for status bar notifications and, while the band is connected, sends a short push
 * message over BLE for notifications from a fixed set of app packages. For each posted
 * notification it reads the title and text extras and requires both to be present with non-empty
 * text. It then checks the shared BLEService instance, builds a ProPushMes from a per-app type
 * code and an empty string, and writes the bytes to the RX characteristic. Removed notifications
 * are only logged. A broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * and it only logs what it receives.
 */
package com.renvedor.hiband_v3.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.ProPushMes;
import com.renvedor.hiband_v3.utils.L;

@SuppressLint("NewApi") public class NLService extends NotificationListenerService {
	private String TAG = this.getClass().getSimpleName();
	private NLServiceReceiver nlservicereciver;

	@Override
	public void onCreate() {
		super.onCreate();
		nlservicereciver = new NLServiceReceiver();
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.kpbird.nlsexample.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
	    registerReceiver(nlservicereciver, filter);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		L.e(TAG, "********** onNotificationPosted");
		L.e(TAG, "ID :" + sbn.getId() + "	"+ sbn.getNotification().tickerText+ "	" + sbn.getPackageName());
		Notification mNotification = sbn.getNotification();
        if (mNotification != null) {
			Bundle extras = mNotification.extras;
			CharSequence notify_title = extras.getCharSequence(Notification.EXTRA_TITLE);
			CharSequence notify_text = extras.getCharSequence(Notification.EXTRA_TEXT);
			L.e(TAG, notify_title+":"+notify_text+":"+(notify_text!=null?notify_text.length():0));
			// Notifications with a missing title, a missing text or empty text are skipped. For
			// example, a title with text "" gives a length of 0 and nothing is sent.
			if(notify_title!=null&&notify_text!=null&&notify_text.length()>0){
				// 4: device connected
				if(BLEService.getInstance()!=null&&BLEService.getInstance().getConnectionState()==4){
					String packagename=sbn.getPackageName();
					//微信的推送
					if(packagename.equals("com.tencent.mm")){
						// Only the type code differs between branches and the message string is
						// always empty, so the band learns which app posted, not the
						// notification's title or text.
						byte[] b=new ProPushMes(2, "").create();
						BLEService.getInstance().writeRXCharacteristic(b);
					//qq
					}else if(packagename.equals("com.tencent.mobileqq")||packagename.equals("com.tencent.qqlite")||packagename.equals("com.tencent.tim")||packagename.equals("com.tencent.mobileqqi")){
						byte[] b=new ProPushMes(3, "").create();
						BLEService.getInstance().writeRXCharacteristic(b);
					//facebook
					}else if(packagename.equals("com.facebook.orca")||packagename.equals("com.facebook.mlite")){
						byte[] b=new ProPushMes(5, "").create();
						BLEService.getInstance().writeRXCharacteristic(b);
					//whatsApp
					}else if(packagename.equals("com.whatsapp")){
						byte[] b=new ProPushMes(6, "").create();
						BLEService.getInstance().writeRXCharacteristic(b);
					}
				}
			}
			
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.i(TAG,"********** onNOtificationRemoved");
		Log.i(TAG,"ID :" + sbn.getId() + "	" + sbn.getNotification().tickerText + "	" + sbn.getPackageName());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(nlservicereciver);
	}
	
    class NLServiceReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		intent.getAction();
    		Log.i("logloglog","进入到了通知NLServiceReceiver");

    	}
    }
}

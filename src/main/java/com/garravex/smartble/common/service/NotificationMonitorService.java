/*
 * Notification listener that turns posted notifications into a reminder command for the connected
 * watch. onCreate opens the RemindMe DAO. onNotificationPosted looks up the posting package with
 * queryByPackageName(packageName, 1) and queues the REMIND_APP command on BleService when a row
 * comes back. It does not read isAlert itself, so any filtering rests on that query.
 */
package com.garravex.smartble.common.service;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.utils.L;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {

	private App app;
	private IRemindMeDao remindMeDao;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (App) getApplication();
		L.e("NMS", "oncreate");
		remindMeDao = new RemindMeDao(app, RemindMe.class);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();
		// Forwards only while a device is selected and connected, and the app's BleService is bound;
		// other notifications are dropped, not queued.
		if (app.getBleDevice() != null && BleService.getInstance() != null && BleService.getInstance().isConnect()) {
			// NotifyAccessibilityService sends the same command for notification events. If both
			// services are enabled, one notification can queue two commands.
			RemindMe remindMe = remindMeDao.queryByPackageName(packageName, 1);
			if (remindMe != null) {
				BleService.AddCommand2Queue(DAProtocol.buildRemind(DAProtocol.REMIND_APP));
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// A removed notification sends nothing to the device; it is only logged.
		L.i("NMS", "removed");
	}

}

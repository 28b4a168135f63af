/*
 * Accessibility service that forwards app notifications to the connected watch as a reminder
 * command. onServiceConnected creates the RemindMe DAO and subscribes to window-state,
 * notification-state and window-content events. onAccessibilityEvent acts only on
 * notification-state events. It looks up the package and queues REMIND_APP on BleService when a
 * row exists and its isAlert is not 0.
 */
package com.garravex.smartble.common.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.App;

public class NotifyAccessibilityService extends AccessibilityService {

	private App app;
	private IRemindMeDao remindMeDao;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (App) getApplication();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Window events are subscribed to in onServiceConnected but end here without any action.
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			if (app.getBleDevice() != null && BleService.getInstance() != null && BleService.getInstance().isConnect()) {
				String packageName = event.getPackageName().toString();
				// remindMeDao is assigned in onServiceConnected, not in onCreate like app. The
				// same query arguments as NotificationMonitorService are used.
				RemindMe remindMe = remindMeDao.queryByPackageName(packageName, 1);
				if (remindMe != null) {
					// 判斷是否提醒
					if (remindMe.getIsAlert() == 0) {
						return;
					}
					BleService.AddCommand2Queue(DAProtocol.buildRemind(DAProtocol.REMIND_APP));
				}
			}
		}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	protected void onServiceConnected() {
		remindMeDao = new RemindMeDao(getApplicationContext(), RemindMe.class);
		AccessibilityServiceInfo config = new AccessibilityServiceInfo();
		config.eventTypes =
				AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
						AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED |
						AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;

		config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		// Events of one type are delivered at most once per 100 ms, so a burst of notifications
		// inside that window can yield a single reminder.
		config.notificationTimeout = 100;
		this.setServiceInfo(config);
	}
}

/*
 * Seeds the database with default rows: three alarms, one user, nine reminder entries and one
 * version record. The constructor builds a DAO for each of the four entities, and init inserts the
 * groups in that order. Nothing checks for rows that already exist, so every call to init inserts
 * a further copy of each default.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.IAlarmClockDao;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.IVersionDao;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.common.entity.Version;

public class InitDatabase {
	private IAlarmClockDao alarmClockDao;
	private IUserDao userDao;
	private IRemindMeDao remindMeDao;
	private IVersionDao versionDao;

	public InitDatabase(Context context) {
		alarmClockDao = new AlarmClockDao(context, AlarmClock.class);
		userDao = new UserDao(context, User.class);
		remindMeDao = new RemindMeDao(context, RemindMe.class);
		versionDao = new VersionDao(context, Version.class);
	}

	public void init() {
		try {
			// If a group throws, the remaining groups are skipped. Rows already inserted stay, and
			// the exception is only printed.
			createAlarmClock();
			createUser();
			createRemindMe();
			createVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAlarmClock() throws Exception {
		// Each alarm pairs an hour and minute with a numeric value and with Chinese and English
		// labels for the same repeat setting.
		alarmClockDao.create(new AlarmClock(8, 0, 62, "周一到周五","Monday to Friday"));
		alarmClockDao.create(new AlarmClock(8, 30, 127, "每天","Every day"));
		alarmClockDao.create(new AlarmClock(9, 00, 64, "只响一次","Only ring once"));

	}

	private void createUser() throws Exception {
		// A single user built by the no-argument constructor, so its fields hold whatever defaults
		// User sets.
		userDao.create(new User());
	}

	private void createRemindMe() throws Exception {
		// The first three entries carry RemindMe constants in the slot where the later ones carry
		// an Android package name. All start with 0 and an icon path under remind_icons, and the
		// anti-lost and SMS entries share the same icon.
		remindMeDao.create(new RemindMe("防丢提醒", "Anti lost", RemindMe.REMIND_ANTILOST, 0, "remind_icons/ic_remind_messager.png"));
		remindMeDao.create(new RemindMe("短信提醒", "SMS", RemindMe.REMIND_MMS, 0, "remind_icons/ic_remind_messager.png"));
		remindMeDao.create(new RemindMe("来电提醒", "Incoming Call", RemindMe.REMIND_CALL, 0, "remind_icons/ic_remind_phone.png"));
		remindMeDao.create(new RemindMe("微信提醒", "Wechat", "com.tencent.mm", 0, "remind_icons/ic_remind_wechat.png"));
		remindMeDao.create(new RemindMe("QQ提醒", "QQ", "com.tencent.mobileqq", 0, "remind_icons/ic_remind_qq.png"));
		remindMeDao.create(new RemindMe("Skype提醒", "Skype", "com.skype.rover", 0, "remind_icons/ic_remind_skype.png"));
		remindMeDao.create(new RemindMe("Facebook提醒", "Facebook", "com.facebook.katana", 0, "remind_icons/ic_remind_facebook.png"));
		remindMeDao.create(new RemindMe("Twitter提醒", "Twitter", "com.twitter.android", 0, "remind_icons/ic_remind_twitter.png"));
		remindMeDao.create(new RemindMe("WhatsApp提醒", "WhatsApp", "com.whatsapp", 0, "remind_icons/ic_remind_whatsapp.png"));

	}

	private void createVersion() throws Exception {
		versionDao.create(new Version( 1, 1, 0,1));

	}

}

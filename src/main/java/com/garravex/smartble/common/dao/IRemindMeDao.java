/*
 * Access to per-app reminder settings keyed by package name. It lists them all or a filtered set,
 * and looks one up with or without an alert flag. It can also bulk create-or-update from a map and
 * disable reminders.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.RemindMe;

import java.util.HashMap;
import java.util.List;

public interface IRemindMeDao extends IBaseDao<RemindMe> {
	List<RemindMe> queryAll();

	List<RemindMe> queryAllExceptLose();

	void createOrUpdate(HashMap<String, RemindMe> remindMesMap);

	RemindMe queryByPackageName(String packageName, int isAlert);

	boolean queryByPackageName(String packageName);

	RemindMe queryRemindMeByPackageName(String packageName);

	void disableRemindme();
}

/*
 * Updates and reads User rows by id, logging the user before each update and passing any database
 * exception on to the caller.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.utils.L;

public class UserDao extends BaseDaoImpl<User> implements IUserDao {

	public UserDao(Context mContext, Class<User> mClass) {
		super(mContext, mClass);
	}

	@Override
	public int update(User user) throws Exception{
		L.e("更新最后同步纪录的时间："+user.toString());
		return getDao().update(user);
	}

	@Override
	public User queryById(int id) throws Exception{
		return getDao().queryForId(id);
	}
}

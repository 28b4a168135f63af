/*
 * Mail DAO on BaseDaoImpl that lists every row and checks whether any row's name column equals a
 * given value.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.IMailDao;
import com.garravex.smartble.common.entity.Mail;

import java.util.List;

public class MailDao extends BaseDaoImpl<Mail> implements IMailDao{

	public MailDao(Context context, Class<Mail> clazz) {
		super(context, clazz);
	}

	@Override
	public List<Mail> queryForAll() throws Exception {
		return getDao().queryForAll();
	}

	@Override
	public boolean queryByMail(String name) throws Exception {
		// queryForEq matches the name column exactly. Any number of matches, duplicates included,
		// gives true, and no match gives false.
		List<Mail> list= getDao().queryForEq("name",name);
		return list != null && list.size() != 0;
	}
}

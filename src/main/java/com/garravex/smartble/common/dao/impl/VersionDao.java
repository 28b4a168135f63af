/*
 * Adds no queries of its own; every operation on Version rows comes from BaseDaoImpl.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.IVersionDao;
import com.garravex.smartble.common.entity.Version;

public class VersionDao extends BaseDaoImpl<Version> implements IVersionDao {

	public VersionDao(Context mContext, Class<Version> mClass) {
		super(mContext, mClass);
	}

}

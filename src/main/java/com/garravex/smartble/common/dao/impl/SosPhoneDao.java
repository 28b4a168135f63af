/*
 * Returns every stored SOS phone entry and lets any database exception reach the caller instead of
 * catching it.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.ISosPhoneDao;
import com.garravex.smartble.common.entity.SosPhone;

import java.util.List;

public class SosPhoneDao extends BaseDaoImpl<SosPhone> implements ISosPhoneDao{
    public SosPhoneDao(Context mContext, Class<SosPhone> mClass) {
        super(mContext, mClass);
    }

    @Override
    public List<SosPhone> queryForAll() throws Exception {
        return getDao().queryForAll();
    }
}

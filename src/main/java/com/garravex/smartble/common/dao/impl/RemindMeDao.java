/*
 * Keeps per-app reminder settings in tb_remind_me, found by package name and carrying an isAlert
 * flag. queryByPackageName(String) reads 1 as enabled, and disableRemindme writes 0. queryAll maps
 * a raw select by column position; the lookups use ORMLite query builders and take the first
 * match. Errors are printed and become an empty or partial list, null, false or no action.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemindMeDao extends BaseDaoImpl<RemindMe> implements IRemindMeDao {

    public RemindMeDao(Context mContext, Class<RemindMe> mClass) {
        super(mContext, mClass);
    }

    @Override
    public List<RemindMe> queryAll() {
        List<RemindMe> remindmeList = new ArrayList<>();
        try {
            Dao<RemindMe, Integer> mDao = getDao();
            String sql = "select id,cnName,enName,packageName,isAlert,url from tb_remind_me";
            // Each result row is a String[] in the select column order, so the indexes below
            // follow that order, with id and isAlert parsed by string2Int.
            List<String[]> remindmes = mDao.queryRaw(sql).getResults();

            String[] remindmeArr;
            int id;
            String cnName;
            String enName;
            String packageName;
            int isAlert;
            String url;
            for (int i = 0; i < remindmes.size(); i++) {
                remindmeArr = remindmes.get(i);//获取对应结果数组，然后根据顺序取值，强转为相应对象
                id = AndroidUtils.string2Int(remindmeArr[0]);
                cnName = remindmeArr[1];
                enName = remindmeArr[2];
                packageName = remindmeArr[3];
                isAlert = AndroidUtils.string2Int(remindmeArr[4]);
                url = remindmeArr[5];
                remindmeList.add(new RemindMe(id, cnName, enName, packageName, isAlert, url));
            }
        } catch (Exception e) {
            // A failure after some rows were converted returns those rows rather than an empty
            // list.
            e.printStackTrace();
        }
        return remindmeList;
    }

    /**
     * 获取RemindMe全部--除防丢器
     *
     * @return RemindMe
     */
    @Override
    public List<RemindMe> queryAllExceptLose() {
        List<RemindMe> remindmeList = queryAll();
        List<RemindMe> remindmeListEc = new ArrayList<>();
        for (RemindMe remindme : remindmeList) {
            String packageName = remindme.getPackageName();
            // Drops only entries whose package equals RemindMe.REMIND_ANTILOST. The constant is
            // the receiver of equals, so a row with a null package name is kept.
            if (!RemindMe.REMIND_ANTILOST.equals(packageName)) {
                remindmeListEc.add(remindme);
            }
        }
        return remindmeListEc;
    }

    @Override
    public void createOrUpdate(HashMap<String, RemindMe> remindmeMap) {
        // Only the map values are saved and the keys play no part. ORMLite inserts or updates each
        // value by its id, and the first failure skips the remaining entries.
        Iterator<Map.Entry<String, RemindMe>> iterator = remindmeMap.entrySet().iterator();
        try {
            RemindMe mRemindMe;
            while (iterator.hasNext()) {
                mRemindMe = iterator.next().getValue();
                getDao().createOrUpdate(mRemindMe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RemindMe queryByPackageName(String packageName, int isAlert) {
        RemindMe mRemindMe = null;
        try {
            QueryBuilder<RemindMe, Integer> remindmeQb = getDao().queryBuilder();
            // Both conditions must hold, so this returns null when the package exists but its
            // isAlert differs from the value asked for.
            remindmeQb.where().eq("isAlert", isAlert).and().eq("packageName", packageName);
            mRemindMe = remindmeQb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRemindMe;
    }


    @Override
    public boolean queryByPackageName(String packageName) {
        RemindMe mRemindMe = queryRemindMeByPackageName(packageName);
        if(mRemindMe!=null){
            // True only when a row exists and its isAlert is exactly 1. A missing row or a failed
            // lookup gives false.
            return mRemindMe.getIsAlert() == 1;
        }
        return false;
    }


    @Override
    public RemindMe queryRemindMeByPackageName(String packageName) {
        RemindMe mRemindMe = null;
        try {
            QueryBuilder<RemindMe, Integer> remindmeQb = getDao()
                    .queryBuilder();
            remindmeQb.where().eq("packageName", packageName);
            mRemindMe = remindmeQb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRemindMe;
    }

    @Override
    public void disableRemindme() {
        try {
            UpdateBuilder<RemindMe, Integer> db = getDao().updateBuilder();
            // The update has no where clause, so isAlert becomes 0 on every row in the table.
            db.updateColumnValue("isAlert", 0);
            db.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

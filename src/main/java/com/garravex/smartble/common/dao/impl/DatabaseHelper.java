/*
 * Opens the app's SQLite database through ORMLite and hands out one shared helper. When the
 * database file is first created, it creates a table for each of the twelve entity classes. On a
 * version change it only logs the old and new numbers and alters no schema. BaseDaoImpl gets its
 * Dao objects from the instance that getInstance returns.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.common.entity.SleepTimeSet;
import com.garravex.smartble.common.entity.SosPhone;
import com.garravex.smartble.common.entity.Sport;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.common.entity.Version;
import com.garravex.smartble.uwatch.utils.L;

/**
 * 帮助管理类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "UWatch.db";
    /**
     * Raising this makes Android call onUpgrade on existing databases, which here only logs.
     * Tables or columns added to onCreate therefore appear only in newly created databases.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Built by the first getInstance call and kept from then on; later calls ignore the context
     * they pass.
     */
    private static DatabaseHelper instance;

    /**
     * The constructor is public, so a helper can also be built apart from the shared instance.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建单个Helper对象
     *
     * @param mContext Context上下文
     * @return
     */
    public static synchronized DatabaseHelper getInstance(Context mContext) {
        // The method itself is synchronized, so the check and the assignment already run under the
        // class lock.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(mContext);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        // 创建表
        try {
            // Tables are created in this order. If one createTable throws, the later ones in the
            // list are skipped and the error is only printed.
            TableUtils.createTable(connectionSource, AlarmClock.class);
            TableUtils.createTable(connectionSource, Record.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, SosPhone.class);
            TableUtils.createTable(connectionSource, RemindMe.class);
            TableUtils.createTable(connectionSource, PersistentBle.class);
            TableUtils.createTable(connectionSource, Version.class);
            TableUtils.createTable(connectionSource, RecordSleep.class);
            TableUtils.createTable(connectionSource, SportDetail.class);
            TableUtils.createTable(connectionSource, Sport.class);
            TableUtils.createTable(connectionSource, Mail.class);
            TableUtils.createTable(connectionSource, SleepTimeSet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only the version numbers are logged; existing tables and rows stay as they were.
		L.e("onUpgrade:oldVersion"+oldVersion+";newVersion"+newVersion);
    }
}

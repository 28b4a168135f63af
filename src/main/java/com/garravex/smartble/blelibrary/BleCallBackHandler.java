/*
 * Turns hex-byte chunks from a BLE device back into whole packets, then acts on each packet by the
 * type in its first byte. Results go out as broadcasts, shared-preference writes, database rows
 * and changes to the App object. History sync takes two steps. syncInfoHandler works out how many
 * stored records are new and queues read commands. Each syncStoreHandler reply saves its records
 * and counts down mTimeFlag. At zero it saves the sync position and builds per-day sleep
 * summaries. One instance holds the receive buffer and this sync state between calls.
 */
package com.garravex.smartble.blelibrary;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.garravex.smartble.common.dao.IPersistentBleDao;
import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.IRecordSleepDao;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.RecordSleepUtils;
import com.garravex.smartble.uwatch.utils.SPUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BleCallBackHandler {

    /**
     * Created by the first getInstance call; App objects passed to later calls are ignored.
     */
    private static BleCallBackHandler instance;
    private App app;
    private String mStartSleepTime;
    private String mEndSleepTime;
    private Date mCurrentDate;
    private Date mStoreSyncDate;
    private int syncCnt;
    private int mStoreIdx;
    private int mTimeFlag;
    private IRecordSleepDao recordSleepDao;//睡眠数据 Dao
    private IRecordDao recordDao;//记录数据 Dao
    private int receiveDataLength = 0;//接收数据长度
    private int curLength = 0;//当前数据长度
    private StringBuffer resultBuffer = new StringBuffer();

    private BleCallBackHandler(App app) {
        this.app = app;
        // Defaults used when user 1 cannot be read; they set the time window recordSleep queries.
        mStartSleepTime = "22:00";
        mEndSleepTime = "06:00";
        recordDao = new RecordDao(app, Record.class);
        IUserDao userDao = new UserDao(app, User.class);
        recordSleepDao = new RecordSleepDao(app, RecordSleep.class);
        try {
            User user = userDao.queryById(1);
            mStartSleepTime = user.getSleepStartTime();
            mEndSleepTime = user.getSleepEndTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lazy creation with no locking, so it relies on being called from a single thread.
     */
    public static BleCallBackHandler getInstance(App app) {
        if (instance == null) {
            instance = new BleCallBackHandler(app);
        }
        return instance;
    }

    /**
     * Clears the expected length, the count and the buffer so the next chunk is read as the start
     * of a new packet.
     */
    public void cbDestroy() {
        receiveDataLength = 0;
        curLength = 0;
        resultBuffer.delete(0, resultBuffer.toString().length());
    }

    public void handler(String val) {
        if (receiveDataLength == 0) {
            // On a packet's first chunk, reads the second hex token as a length and adds 3 to get
            // the total token count, e.g. "A5 06 …" expects 9 tokens across chunks.
            receiveDataLength = Integer.parseInt(val.substring(3, 5), 16) + 3;
            L.e("1,接收数据：" + val + ";长度为：" + receiveDataLength);
        }else {
            L.e("2,接收数据：" + val + ";长度为：" + receiveDataLength);
        }
        resultBuffer.append(val).append(" ");
        // split drops the trailing empty string left by the appended space, so this counts only
        // real tokens.
        curLength = resultBuffer.toString().split(" ").length;
        if (curLength < receiveDataLength) {
            L.e("接收到的数据长度不够，等待下一次接收");
            return;
        }
        String[] data = resultBuffer.toString().split(" ");
        // A false result means syncStoreHandler has already reset the buffer and write flag.
        if (!parseResult(data)) {
            return;
        }
        app.setWrite(false);
        L.e("2清除数据长度");
        cbDestroy();
    }

    // Returns false when the handler has already reset the receive state itself.
    private boolean parseResult(String[] data) {
        String sType = data[0];
        if (DAProtocol.REQ_READ_BAT.equals(sType)) {
            int batVal = Integer.valueOf(data[2], 16);
            String strAddress = SPUtil.getInstance(app).getStringValue("mac_address", "");
            // For the same stored device, the saved level acts as a ceiling, so a reading can only
            // fall: saved 60, reported 70 gives 60. The default of batVal means the first reading
            // is kept as is.
            if (strAddress.equals(app.getPersistentBle().getAddress())) {
                int cur = SPUtil.getInstance(app).getIntValue("bat_level", batVal);
                if (batVal > cur) {
                    L.e("检测到当前电量" + batVal + "比上次电量" + cur + "高");
                    batVal = cur;
                }
            }
            SPUtil.getInstance(app).saveIntValue("bat_level", batVal);
            L.e("电量为：" + batVal);
            app.setBattery(batVal);
        } else if (DAProtocol.REQ_BLE_INFO.equals(sType)) {
            //固件信息
            bleInfoHandler(data);
        } else if (DAProtocol.REQ_SYNC_CUR_STEP.equals(sType)) {
            //当前步数
            curStepsHandler(data);
        } else if (DAProtocol.REQ_PHOTO.equals(sType)) {
            //照相
            photoHandler(data);
        } else if (DAProtocol.REQ_SET_USER_INFO.equals(sType)) {
            //同步用户信息
            app.sendBroadcast(new Intent(Actions.ACTION_SYNC_USER));
        } else if (DAProtocol.REQ_READ_USER_INFO.equals(sType)) {
            //用户信息
            L.e("接收到个人信息数据为：" + sType);
        } else if (DAProtocol.REQ_GET_STORE_INFO.equals(sType)) {
            //同步数据信息
            syncInfoHandler(data);
        } else if (DAProtocol.REQ_SYNC_STORE_DATA.equals(sType)) {
            //同步数据
            syncStoreHandler(data);
            return false;
        } else if (DAProtocol.REQ_OTHER.equals(sType)) {
            // For this type the third token carries the subtype.
            String type = data[2];
            if (DAProtocol.REQ_PARAM_SOS.equals(type)) {
                //sos
                sosHandler(data);
            } else if (DAProtocol.REQ_PARAM_NEXT.equals(type)) {
                if (app.getBleDevice() != null) {
                    L.e("next.");
                }
            }
        } else if (DAProtocol.REQ_CLEAR_DEVICE_DATA.equals(sType)) {
            //清除信息
            app.sendBroadcast(new Intent(Actions.ACTION_CLEAR_DEVICE));
            //更新同步记录id
            try {
                PersistentBle persistentBle = app.getPersistentBle();
                // Sets the sync index back to 0 so the next store-info reply counts new records
                // from the beginning.
                persistentBle.setSyncIdx(0);
                IPersistentBleDao persistentBleDao = new PersistentBleDao(app, PersistentBle.class);
                persistentBleDao.update(persistentBle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void bleInfoHandler(String[] data) {
        //固件信息
        Intent intent = new Intent(Actions.ACTION_BLE_INFO);
        intent.putExtra("custom_code", Integer.valueOf(data[3], 16));//自定义代码
        intent.putExtra("ble_info", Integer.valueOf(data[4], 16));
        app.sendBroadcast(intent);
        // A value of 1 in the third token lowers the App's max bytes to 16.
        int isPartition = Integer.valueOf(data[2], 16);
        if (isPartition == 1) {
            app.setMaxBytes(16);
        }
    }

    private void curStepsHandler(String[] data) {
        //当前步数
        Intent intent = new Intent(Actions.ACTION_CUR_STEPS);
        // Two bytes, low first: tokens "10 27" give 0x10 + (0x27 << 8) = 10000 steps.
        int steps = Integer.valueOf(data[3], 16) + (Integer.valueOf(data[4], 16) << 8);
        SPUtil.getInstance(app).saveIntValue("current_steps", steps);
        intent.putExtra("current_steps", steps);
        app.sendBroadcast(intent);
    }

    private void photoHandler(String[] data) {
        //照相
        KeyguardManager mKeyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Ignores camera requests while the keyguard is up; only key "02" opens the camera.
        if(mKeyguardManager.inKeyguardRestrictedInputMode()){
            L.e("当前正处於锁屏状态，不打开摄像头");
            return;
        }
        //开始照相
        String key = data[2];
        if ("02".equals(key)) {
            app.sendBroadcast(new Intent(Actions.ACTION_CAMERA));
            L.e("send photo cmd!");
        }
    }

    private void syncStoreHandler(String[] data) {
        //同步数据
        String strDate = "";
        boolean isFinish = true;
        String msg = "";
        // Each stored record takes four bytes, so the length byte divided by 4 gives the record
        // count.
        int cnt = Integer.valueOf(data[1], 16) / 4;
        for (int i = 0; i < cnt; i++) {
            int begin = 2 + i * 4;
            int hour = Integer.valueOf(data[begin], 16);
            int min = Integer.valueOf(data[begin + 1], 16);
            int comp1 = Integer.valueOf(data[begin + 2], 16);
            int comp2 = Integer.valueOf(data[begin + 3], 16) << 8;
            int com = comp1 + comp2;
            // Builds a 16-digit binary string. The top 3 bits give the state, the next 3 the
            // weekday, and the low 10 the steps. For example 0x2C05 = 0010110000000101 gives state
            // 1, weekday 3 and 5 steps.
            String bin = Integer.toBinaryString(com);
            bin = String.format("%016d", Long.parseLong(bin));
            String state = bin.substring(0, 3);
            String week = bin.substring(3, 6);
            String step = bin.substring(6);
            L.e(String.format("comp1:%x", comp1) + String.format(" comp2:%x", comp2) + " comp1+comp2:" + com + "=>bin:" + bin + "(state:" + state + " steps:" + step + " week:" + week + ")");

            int curState = Integer.valueOf(state, 2);
            int curWeek = Integer.valueOf(week, 2);
            int curStep = Integer.valueOf(step, 2);
            if (curWeek == 255) {
                strDate = AndroidUtils.date2String(AndroidUtils.nMinuteBefore(mCurrentDate, mTimeFlag), "yyyy-MM-dd HH:mm");
            } else {
                // Turns the weekday, hour and minute into a full date within the past week.
                strDate = analyzeStoreDate(curWeek, hour, min);
            }
            Record curRec = new Record(curStep, curState, strDate);
            try {
                // createOrUpdate means a record sent twice for the same key overwrites the old row
                // instead of adding another.
                recordDao.createOrUpdate(curRec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Three units come off per record, matching the syncCnt * 3 set in syncInfoHandler. A
        // reply with no records still takes off 3 so the countdown keeps moving.
        if (cnt == 0) {
            mTimeFlag -= 3;
        } else {
            mTimeFlag -= cnt * 3;
        }
        Intent intent = new Intent(Actions.ACTION_SYNC_STORE);
        // Zero means every queued record has arrived. The sync ends and strDate still holds the
        // last record's time, which is stored as the sync time.
        if (mTimeFlag == 0) {
            L.e("设置正在同步历史数据标识............end");
            isFinish = true;
            msg = app.getResources().getString(R.string.sync_latest_date);
            //更新同步记录id
            IPersistentBleDao persistentBleDao = new PersistentBleDao(app, PersistentBle.class);
            try {
                PersistentBle persistentBle = app.getPersistentBle();
                if (persistentBle != null) {
                    // Stores the device index read at sync start so the next sync begins there.
                    persistentBle.setSyncIdx(mStoreIdx);
                    persistentBle.setSyncTm(strDate);
                    persistentBleDao.update(persistentBle);
                    app.setPersistentBle(persistentBle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counts the days from the first synced record to now, inclusive, and builds one sleep
            // summary per day, stepping back 1440 minutes each time.
            int dayCnt = (int) AndroidUtils.dateBetweenDiff(mStoreSyncDate, mCurrentDate)[0] + 1;
            if (dayCnt > 0) {
                for (int i = 0; i < dayCnt; i++) {
                    recordSleep(i * 24 * 60);
                }
            }
        } else {
            // Progress so far: with syncCnt 40, after a 15-record reply mTimeFlag is 120 − 45 =
            // 75, so 40 − 25 = 15 records are done.
            int nowCnt = syncCnt - mTimeFlag / 3;
            msg = app.getString(R.string.sync_pct, AndroidUtils.formatPercent(nowCnt, syncCnt));
            isFinish = false;
        }
        intent.putExtra("syncFinished", isFinish);
        intent.putExtra("msg", msg);
        app.sendBroadcast(intent);
        L.e("数据处理完成，继续同步数据... write false，清除数据长度");
        // Resets receive state and the write flag here, which is why parseResult returns false for
        // this type.
        cbDestroy();
        app.setWrite(false);
    }

    private void recordSleep(int factor) {
        // The day that lies factor minutes before the sync start time, as yyyy-MM-dd.
        String date = AndroidUtils.date2String(AndroidUtils.nMinuteBefore(mCurrentDate, factor), "yyyy-MM-dd");
        try {
            // Reads the day's records inside the user's sleep window. Summary values 1 to 4 from
            // calSlpTm are stored with the first and last record ids.
            List<Record> dtos = recordDao.sleepDataForTime(date, mStartSleepTime, mEndSleepTime);
            if (dtos != null && dtos.size() > 0) {
                int[] slpTm = RecordSleepUtils.calSlpTm(dtos);
                Record first = dtos.get(0);
                Record last = dtos.get(dtos.size() - 1);
                RecordSleep recordSleep = new RecordSleep(first.getId(), last.getId(), slpTm[1], slpTm[2], slpTm[3], slpTm[4], date);
                recordSleepDao.create(recordSleep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sosHandler(String[] data) {
        L.e("sos...");
        app.sendBroadcast(new Intent(Actions.ACTION_SOS));
    }

    private void syncInfoHandler(String[] data) {
        mCurrentDate = new Date();
        //同步数据信息
        int lastSyncIdx;
        PersistentBle bleInfo = app.getPersistentBle();
        if (bleInfo != null) {
            lastSyncIdx = bleInfo.getSyncIdx();
        } else {
            lastSyncIdx = 0;
        }
        // Current device write index, two bytes low first. The next two tokens are parsed as
        // decimal, not hex.
        mStoreIdx = Integer.valueOf(data[2], 16) + (Integer.valueOf(data[3], 16) << 8);
        int partition = Integer.valueOf(data[4]);
        int isFullWeek = Integer.valueOf(data[5]);
        L.e("*****************当前存储位置在扇区" + partition + ",存储索引为：" + mStoreIdx + ",从" + lastSyncIdx + "开始同步,是否存满一周数据？" + (isFullWeek == 1 ? "是" : "否"));
        if (mStoreIdx > lastSyncIdx) {
            syncCnt = mStoreIdx - lastSyncIdx;
        } else if (isFullWeek == 1) {
            // Wrap-around after a full week: last 3300 and current 100 give 3359 − 3300 + 100 =
            // 159 records.
            syncCnt = 3359 - lastSyncIdx + mStoreIdx;
        } else {
            syncCnt = 0;
        }
        // Equal indexes mean nothing to sync, even when the full-week flag would otherwise give a
        // wrapped count.
        if (mStoreIdx == lastSyncIdx)
            syncCnt = 0;
        // Three units per pending record; the same value in minutes is used to estimate when the
        // oldest pending record began.
        mTimeFlag = syncCnt * 3;
        if (syncCnt > 0) {
            L.e("*****************有" + syncCnt + "条数据需要同步");
            mStoreSyncDate = AndroidUtils.nMinuteBefore(mCurrentDate, mTimeFlag);
            syncQueue(syncCnt, lastSyncIdx);
        } else {
            Intent intent = new Intent(Actions.ACTION_SYNC_STORE);
            intent.putExtra("syncFinished", true);
            intent.putExtra("msg", app.getResources().getString(R.string.sync_latest_date));
            app.sendBroadcast(intent);
        }
    }

    private void syncQueue(int totalCnt, int lastSyncIdx) {
        synchronized (this) {
            // Clears pending commands so the sync reads are not mixed with older ones.
            BleService.removeCommandQueue();
            L.e("设置正在同步历史数据标识............start");
            int cntPerTime = 15;
            int cntAll = totalCnt / cntPerTime;
            // Ceiling division: 40 records need 3 commands.
            if (totalCnt % cntPerTime != 0) {
                cntAll += 1;
            }
            int curCnt = 0;
            for (int i = 0; i < cntAll; i++) {
                curCnt++;
                int num = 0;
                // The last command takes the remainder, or a full 15 when the total divides
                // evenly. For 40 this gives 15, 15 and 10, starting at lastSyncIdx, +15 and +30.
                if (curCnt == cntAll) {
                    num = totalCnt % cntPerTime;
                } else {
                    num = cntPerTime;
                }
                if (num == 0) {
                    num = cntPerTime;
                }
                String df = DAProtocol.buildSyncStore(lastSyncIdx, num);
                L.e("从" + lastSyncIdx + "开始，同步" + num + "条数据");
                lastSyncIdx += cntPerTime;
                BleService.AddCommand2Queue(df);
            }
        }
    }

    private String analyzeStoreDate(int week, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        //获取本地当前日期的周
        int curWeek = c.get(Calendar.DAY_OF_WEEK);
        int mDay = 0;
        //获取所相差的天数
        if (week > curWeek) {
            // A device weekday later than today belongs to last week: device 6 and today 2 give 3
            // days back.
            mDay = (7 - week) + curWeek;
        } else {
            mDay = curWeek - week;
        }
        L.e("week:" + week + "，cur week:" + curWeek + ";mday:" + mDay);
        int day = c.get(Calendar.DAY_OF_YEAR);
        // Default Calendar leniency rolls a day of year of 0 or less back into the previous year.
        c.set(Calendar.DAY_OF_YEAR, day - mDay);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        return AndroidUtils.date2String(c.getTime(), "yyyy-MM-dd HH:mm");
    }
}

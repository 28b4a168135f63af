/*
 * Builds the hex-string command frames the app sends to a BLE device, all as stateless static
 * methods. Each builder starts with a two-character APP_ command code. The variable-length
 * builders then add a hex byte count of the payload, the payload itself, and an
 * AndroidUtils.calcCheckSum over the payload alone. The fixed builders instead use a constant tail
 * such as "010101". buildUserInfo is the one builder that reads stored data: it takes user, alarm
 * and reminder rows from the DAOs and packs them into a single frame.
 */
package com.garravex.smartble.blelibrary;

import android.content.Context;

import com.garravex.smartble.common.dao.impl.AlarmClockDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.AlarmClock;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DAProtocol {

    /**
     * Each APP_ value is the two-character command code that opens a frame built in this class.
     */
    public static final String APP_SET_TIME = "A1";
    public static final String APP_SYNC_STORE_DATA = "A4";
    public static final String APP_SYNC_CUR_STEP = "A2";
    public static final String APP_READ_USER_INFO = "A5";
    public static final String APP_SET_USER_INFO = "A6";
    public static final String APP_REMIND = "A7";
    public static final String APP_PHOTO = "A8";
    public static final String APP_READ_BAT = "AA";
    public static final String APP_CLEAR_DEVICE_DATA = "A9";
    public static final String APP_BLE_INFO = "A0";
    public final static String APP_RESET = "AD";
    public final static String APP_HEARTBEAT = "AE";
    public static final String APP_GET_STORE_INFO = "A3";
    public static final String APP_WEATHER = "AB";

    /**
     * Type codes in the same two-character form as the command codes; buildRemind repeats whatever
     * type it is given.
     */
    public static final String REMIND_CALL_BT = "00";
    public static final String REMIND_SMS = "01";
    public static final String REMIND_PHONE = "02";
    public static final String REMIND_APP = "03";

    /**
     * Each REQ_ code matching an APP_ code has the same second character with "8" in place of "A"
     * (A1 to 81, AA to 8A); 99, 02 and 03 have no APP_ counterpart.
     */
    public static final String REQ_SET_TIME = "81";
    public static final String REQ_SYNC_STORE_DATA = "84";
    public static final String REQ_SYNC_CUR_STEP = "82";
    public static final String REQ_OTHER = "99";
    public static final String REQ_SET_USER_INFO = "86";
    public static final String REQ_READ_USER_INFO = "85";
    public static final String REQ_REMIND = "87";
    public static final String REQ_PHOTO = "88";
    public static final String REQ_READ_BAT = "8A";
    public static final String REQ_CLEAR_DEVICE_DATA = "89";
    public static final String REQ_BLE_INFO = "80";
    public final static String REQ_RESET = "8D";
    public final static String REQ_HEARTBEAT = "8E";
    public static final String REQ_PARAM_SOS = "02";
    public static final String REQ_PARAM_NEXT = "03";
    public static final String REQ_GET_STORE_INFO = "83";
    public static final String REQ_WEATHER = "8B";


    /**
     * Appends the fixed tail "010101" to the key, so buildReadBat returns "AA010101".
     */
    private static String buildSimpleCmd(String key) {
        return String.format("%s010101",key );
    }

    public static String buildReadBat(){
        return buildSimpleCmd(APP_READ_BAT);
    }

    /**
     * Same shape as buildSimpleCmd but with tail "010202", giving "A3010202".
     */
    public static String buildGetStoreInfo(){
        return String.format("%s010202", APP_GET_STORE_INFO);
    }

    /**
     * Formats the heartbeat inline with the same tail as buildSimpleCmd, giving "AE010101".
     */
    public static String buildResetHeartbeat() {
        return String.format("%s010101", APP_HEARTBEAT);
    }

    public static String buildBleInfo() {
        return buildSimpleCmd(APP_BLE_INFO);
    }

    public static String buildReadCurSteps() {
        return buildSimpleCmd(APP_SYNC_CUR_STEP);
    }

    public static String buildReadUserInfo(){
        return buildSimpleCmd(APP_READ_USER_INFO);
    }

    public static String buildClearFlash() {
        return buildSimpleCmd(APP_CLEAR_DEVICE_DATA);
    }

    public static String buildRemind(String type){
        // The type appears twice, so REMIND_SMS ("01") yields "A7" + "01" + "01" + "01" =
        // "A7010101".
        return String.format("%s01%s%s",APP_REMIND, type, type);
    }

    public static String buildPhoto(String prefix){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(APP_PHOTO);
        // The "01" is written as-is whatever the prefix length, and the checksum covers only the
        // prefix.
        stringBuffer.append("01");
        stringBuffer.append(prefix);
        String checkSum = AndroidUtils.calcCheckSum(prefix);
        stringBuffer.append(checkSum);
        return stringBuffer.toString();
    }

    public static String buildUserInfo(Context context){
        try {
            // Every RemindMe and AlarmClock row is included, and the user is always the row with
            // id 1.
            List<RemindMe> remindMeLists = new RemindMeDao(context,RemindMe.class).queryAll();
            List<AlarmClock> alarmClockList = new AlarmClockDao(context,AlarmClock.class).queryForAll();
            User user = new UserDao(context,User.class).queryById(1);
            StringBuffer stringBuffer = new StringBuffer();

            // Height, weight and stride are cast to int before encoding, so any fractional part is
            // dropped rather than rounded.
            stringBuffer.append(AndroidUtils.int2Hex((int) user.getHeight()));//身高
            stringBuffer.append(AndroidUtils.int2Hex((int) user.getWeight()));//体重
            stringBuffer.append(AndroidUtils.int2Hex((int) user.getStride()));//步幅
            //性别、年龄
            stringBuffer.append(AndroidUtils.int2Hex(user.getGender()));
            stringBuffer.append(AndroidUtils.int2Hex(user.getAge()));

            stringBuffer.append(AndroidUtils.int2Hex(user.getUnit()));
            // Target steps use int2Hex2, unlike the single-value int2Hex fields before it.
            stringBuffer.append(AndroidUtils.int2Hex2(user.getTargetSteps()));

            // The alarm and reminder sections vary in size with the row counts, which is why the
            // length byte is derived from the finished payload.
            stringBuffer.append(buildAlarmClock(alarmClockList));
            stringBuffer.append(buildRemindMe(remindMeLists));

            String sleepStartTimeStr = user.getSleepStartTime();
            String sleepEndTimeStr = user.getSleepEndTime();
            // Sleep times are read as "HH:mm": hour from characters 0–1, minutes from index 3
            // onward, so "22:30" gives 22*60+30 = 1350.
            int start_hour=Integer.valueOf(sleepStartTimeStr.substring(0,2));
            int start_min=Integer.valueOf(sleepStartTimeStr.substring(3));
            int startTime=start_hour*60+start_min;

            int end_hour=Integer.valueOf(sleepEndTimeStr.substring(0,2));
            int end_min=Integer.valueOf(sleepEndTimeStr.substring(3));
            int endTime=end_hour*60+end_min;

            // The minute counts are encoded with int2Hex2, the same encoder used for the target
            // steps, rather than int2Hex.
            stringBuffer.append(AndroidUtils.int2Hex2(startTime));
            stringBuffer.append(AndroidUtils.int2Hex2(endTime));

            StringBuffer frame = new StringBuffer();
            frame.append(APP_SET_USER_INFO);
            // Dividing the hex character count by two gives the payload's byte count, e.g. a
            // 40-character payload is encoded as 20.
            frame.append(AndroidUtils.int2Hex(stringBuffer.length() / 2));
            frame.append(stringBuffer);

            // The checksum covers the payload only, not the "A6" code or the length byte.
            String checkSum = AndroidUtils.calcCheckSum(stringBuffer.toString());
            frame.append(checkSum);

            L.e("个人信息命令：" + frame.toString());
            return frame.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private static String buildAlarmClock(List<AlarmClock> alarmClockList){
        StringBuffer stringBuffer = new StringBuffer();
        // Each alarm contributes repeat, hour and minute in list order; an empty list adds nothing
        // and writes no count field.
        for (AlarmClock alarmClock : alarmClockList) {
            int repeat = alarmClock.getRepeat();
            int hour = alarmClock.getHour();
            int minute = alarmClock.getMinute();
            stringBuffer.append(AndroidUtils.int2Hex(repeat));
            stringBuffer.append(AndroidUtils.int2Hex(hour));
            stringBuffer.append(AndroidUtils.int2Hex(minute));
        }
        return stringBuffer.toString();
    }

    public static String buildCalenderCmd() {
        // The frame length is taken from whatever time2Hex returns, so its size is not fixed here.
        String time = AndroidUtils.time2Hex();
        String len = AndroidUtils.int2Hex(time.length() / 2);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(APP_SET_TIME);
        stringBuffer.append(len);
        stringBuffer.append(time);
        // Only the time payload is checksummed; "A1" and the length are excluded.
        String checkSum = AndroidUtils.calcCheckSum(time);
        stringBuffer.append(checkSum);

        L.e("设置时间命令:" + stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * The index is written with int2Hex2 and the length with int2Hex, followed by the current
     * time. The checksum excludes "A4" and the length byte.
     */
    public static String buildSyncStore(int index, int length) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(AndroidUtils.int2Hex2(index));
        stringBuffer.append(AndroidUtils.int2Hex(length));
        stringBuffer.append(AndroidUtils.time2Hex());

        StringBuffer frame = new StringBuffer();
        // The count spans the index, length and time fields together.
        String numStr = AndroidUtils.int2Hex(stringBuffer.length() / 2);
        frame.append(APP_SYNC_STORE_DATA);
        frame.append(numStr);
        frame.append(stringBuffer);

        //加计算校验位
        String checkSum = AndroidUtils.calcCheckSum(stringBuffer.toString());
        frame.append(checkSum);

        L.e("同步数据命令:" + frame.toString());
        return frame.toString();
    }

    private static String buildRemindMe(List<RemindMe> remindMeList){
        StringBuffer stringBuffer = new StringBuffer();
        // A null or empty reminder list writes the literal "0000" instead of a bit string.
        if (remindMeList != null && remindMeList.size() > 0) {
            StringBuffer bits = new StringBuffer();
            for (RemindMe remindMe : remindMeList) {
                // Each reminder adds its getIsAlert value as one bit character in list order.
                bits.append(remindMe.getIsAlert());
                L.e(remindMe.toString());
            }
            // Seven "0" characters pad the bit string before conversion, so nine reminders give 9
            // + 7 = 16 bit characters for bin2Hex.
            bits.append("0000000");

            stringBuffer.append(AndroidUtils.bin2Hex(bits.toString()));
        }else {
            stringBuffer.append("0000");
        }
        return stringBuffer.toString();
    }
}

/*
 * Collects static helpers: hex and byte conversions for BLE data, date arithmetic on formatted
 * strings, mappings from values to drawables, and small Android actions such as dialogs, key
 * broadcasts and SMS. The date helpers go through string2Date and date2String with the DATE or
 * DATETIME pattern, so callers must pass strings that match the pattern they name. On a parse
 * failure string2Date prints the error and returns the current time, and that fallback carries
 * into every helper built on it. No instance state is kept; the public static patterns are shared
 * by every caller, including advScanResponse and the record comparators.
 */
package com.garravex.smartble.uwatch.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class AndroidUtils {
    public static String DATE = "yyyy-MM-dd";
    public static String DATETIME = "yyyy-MM-dd HH:mm:ss";
    // Hex patterns that advScanResponse looks for in the uppercase hex form of scan data; the
    // first maps to BLE_SDK_3 and the second to BLE_SDK_5.
    public static String ADV_RES_RW_BLE = "FF00" + "60" + "52572D424C45";
    public static String ADV_RES_SXBLE = "FF00" + "60" + "5358424C45";
    public static final int BLE_SDK_5 = 504;
    public static final int BLE_SDK_3 = 3010;

    // Rounds f toward positive infinity at c decimal places; dividing by one only sets the scale.
    // String.valueOf keeps the double's shortest decimal text, so 1.21 with c=1 gives 1.3, and
    // negatives move toward zero, so -1.25 gives -1.2.
    public static double getCeil(double f, int c) {


        BigDecimal a = new BigDecimal(String.valueOf(f));
        BigDecimal b = BigDecimal.ONE;

        // 任何一个数字除以1都是原数字，ROUND_CEILING 表示向上取整

        return a.divide(b, c, BigDecimal.ROUND_CEILING).doubleValue();
    }

    // Builds the dialog without showing it, so the caller must call show(); a touch outside the
    // dialog does not dismiss it.
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // Maps a "yyyy-MM-dd HH:mm" timestamp to a ten-minute slot from the hour in characters 11-12
    // and the minute in 14-15: 08:35 gives 8*6+3-1 = 50. Times from 00:00 to 00:09 give -1, null
    // or empty input gives 0, and a string shorter than 16 characters throws.
    public static int recordTimeIdx(String strTm) {
        if (AndroidUtils.isEmpty(strTm)) {
            return 0;
        }
        String strHh = strTm.substring(11, 13);
        String strMm = strTm.substring(14, 16);
        int h = Integer.valueOf(strHh);
        int m = Integer.valueOf(strMm) / 10;
        return h * 6 + m - 1;
    }

    public static boolean isEmpty(String val) {

        return val == null || "".equals(val);
    }

    // A zero total is reported as full instead of being divided. Otherwise the ratio is rounded to
    // a whole percent, so 1 of 3 gives "33%".
    public static String formatPercent(float now, float total) {
        L.e("formatPercent:" + now + ";total:" + total);
        if (total == 0) {
            return "100%";
        } else {
            DecimalFormat df1 = new DecimalFormat("0%");
            return df1.format(now / total);
        }
    }

    /**
     * @param scale 小数点后位数
     * @Title: round
     * @Description: 四舍五入
     */
    public static String round(double v, int scale) {
        // Rounds the exact binary value of v, not its decimal text, so 2.675 with scale 2 gives
        // "2.67", because the double is slightly below 2.675.
        return new BigDecimal(v).setScale(scale,
                BigDecimal.ROUND_HALF_UP).toString();
    }

    // Each byte becomes two uppercase hex digits and a space, so {0x0A, (byte)0xFF} gives "0A FF",
    // and trim drops the last space. Formatting a byte prints its unsigned form, so negative bytes
    // do not widen to eight digits.
    public static String bytes2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    // Reads the space-separated form that bytes2String writes and decodes the bytes as UTF-8. A
    // token that is not hex leaves its byte at 0 and the loop goes on. If decoding fails, the
    // input string is returned unchanged.
    public static String hex2String(String str) {
        L.e("hex2String:" + str);
        String[] results = str.split(" ");

        byte[] bytes = new byte[results.length];
        for (int i = 0; i < bytes.length; i++) {

            try {
                bytes[i] = (byte) (Integer.parseInt(results[i], 16) & 0xff);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            str = new String(bytes, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return str;
    }

    // Appends each char's code in hex with no padding or separator: "A" gives "41", a char below
    // 0x10 gives one digit, and a char above 0xFF gives three or four.
    public static String string2Hex(String str) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            sb.append(Integer.toHexString(str.charAt(i)));

        }
        return sb.toString();
    }

    // Parses pairs of hex digits into bytes, so "0AFF" gives {0x0A, (byte)0xFF}. A trailing odd
    // digit is ignored because the length is halved with integer division.
    public static byte[] string2Bytes(String str) {

        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(str.substring(
                    i * 2,
                    i * 2 + 2), 16).byteValue();
        }
        return bytes;
    }

    public static double string2Double(String val) {

        // Null gives 0; any other text that is not a number throws NumberFormatException.
        return val == null ? 0D : Double.valueOf(val);
    }

    public static int string2Int(String val) {

        // Only plain digit strings are parsed. Null, empty text, signs or spaces give 0, but a
        // digit string beyond int range still throws.
        return val == null || !val.matches("[0-9]+") ? 0 : Integer.valueOf(val);
    }

    // Scales dbm over -110..-40 onto 0..100 and picks a level by threshold: -70 dBm gives 40/70,
    // about 57, which is level 4. Readings above -40 are clamped to 100.
    public static int signalDrawable(int dbm) {
        int level = 0;
        float f = (dbm + 110) / 70f;
        if (f >= 1) {
            f = 1f;
        }
        float factor = Math.abs(f * 100);
        if (factor >= 70f) {
            level = 5;
        } else if (factor >= 55f) {
            level = 4;
        } else if (factor >= 40f) {
            level = 3;
        } else if (factor >= 30f) {
            level = 2;
        } else if (factor >= 20f) {
            level = 1;
        }
        // Level 1 and level 0 (under 20) share the lowest icon.
        switch (level) {
            case 5:
                return R.drawable.ic_single5;
            case 4:
                return R.drawable.ic_single4;
            case 3:
                return R.drawable.ic_single3;
            case 2:
                return R.drawable.ic_single2;
            default:
                return R.drawable.ic_single1;
        }
    }

    public static String int2Hex(int i) {

        // Pads to at least two uppercase digits but does not truncate, so callers mask to one byte
        // first, as time2Hex does.
        return String.format("%02X", i);
    }

    public static String int2Hex2(int i) {
        // Writes the low 16 bits low byte first: 0x1234 gives "3412".
        String hex =
                new StringBuffer().
                        append(String.format("%02X", i & 0xFF)).
                        append(String.format("%02X", (i >> 8) & 0xFF)).
                        toString();
        return hex;
    }

    public static String bin2Hex(String bin) {
        // Only non-empty strings whose length is a multiple of 8 are converted; any other input
        // gives the empty string.
        if (bin != null && !"".equals(bin)) {
            if (bin.length() % 8 == 0) {
                StringBuffer tmp = new StringBuffer();
                int t = 0;
                // Each group of four bits becomes one lowercase hex digit, so "00011010" gives
                // "1a". A character other than 0 or 1 throws from parseInt.
                for (int i = 0; i < bin.length(); i += 4) {
                    t = 0;
                    for (int j = 0; j < 4; j++) {
                        // Bit j of the group weighs 2^(3-j), so the leftmost bit is the most
                        // significant.
                        t += Integer.parseInt(bin.substring(i + j, i + j + 1)) << (4 - j - 1);
                    }
                    tmp.append(Integer.toHexString(t));
                }
                int len = tmp.length();
                if (len > 2) {
                    StringBuffer sb2 = new StringBuffer();
                    for (int i = 0; i <= len / 2; i += 2) {
                        sb2.append(tmp.substring(i, i + 2));
                    }
                    tmp = sb2;
                }
                return tmp.toString().trim();
            }
        }
        return "";
    }

    public static String systemTimeMillis2Date(String format) {
        // Formats the current time in the device's default time zone.
        return systemTimeMillis2Date(System.currentTimeMillis(), format);
    }

    public static String systemTimeMillis2Date(long longTime, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(longTime));
    }

    public static String getSpecifiedDay(int dateNum, String format) {
        // Formats now and parses it back, so fields the format lacks reset to their defaults; with
        // "yyyy-MM-dd" that means midnight.
        String dateString = systemTimeMillis2Date(format);
        Calendar c = Calendar.getInstance();
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // The lenient calendar carries overflow, so day 31 plus 1 becomes the 1st of the next
        // month and negative dateNum values reach back into earlier months.
        c.set(Calendar.DATE, day + dateNum);
        dateString = formatter.format(c.getTime());
        return dateString;
    }

    public static String getSpecifiedDay(int dateNum, Date dt, String format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // The calendar keeps its own time value, so shifting it leaves dt unchanged.
        c.setTime(dt);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + dateNum);
        return formatter.format(c.getTime());
    }

    public static String getSpecifiedDayAfter(String specifiedDay, int dateNum, String
            format) {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            // If specifiedDay does not parse, the shift starts from the current time instead.
            date = formatter.parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + dateNum);

        return formatter.format(c.getTime());
    }

    /**
     * String convert to java.util.Date
     */
    public static Date string2Date(String strDt, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            // Parsing reads from the start and ignores any trailing text, so a DATETIME string
            // parsed with DATE keeps only its day.
            date = formatter.parse(strDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * java.util.Date convert to String
     */
    public static String date2String(Date dt, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(dt);
    }

    public static String fmtDate(String dt, String form) {
        // The input must begin "yyyy-MM-dd HH:mm"; trailing seconds are ignored by the parse.
        return date2String(string2Date(dt, "yyyy-MM-dd HH:mm"), form);
    }

    /**
     * 获取时间差
     */
    public static long[] dateBetweenDiff(Date start, Date end) {
        // Returns whole days, total whole hours and minutes within the last part-day: a gap of 1
        // day 2 h 30 min gives {1, 26, 150}. The minutes are counted over the whole remainder, not
        // after the hours are taken out.
        long diff = end.getTime() - start.getTime();
        long remainderMs = diff % (24 * 60 * 60 * 1000);
        long days = diff / (24 * 60 * 60 * 1000);
        long hours = (remainderMs) / (60 * 60 * 1000);
        long minutes = (remainderMs) / (60 * 1000);
        return new long[]{days, days * 24 + hours, minutes};
    }

    /**
     * 比较日期
     *
     * @return true 第一个比第二个早
     */
    public static boolean compareDate(String strDt1, String strDt2,
                                      String format) {
        // Both strings go through string2Date, so one that does not parse compares as the current
        // time; equal times give false.
        Date dt1 = string2Date(strDt1, format);
        Date dt2 = string2Date(strDt2, format);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(dt1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(dt2);

        return cal1.getTimeInMillis() < cal2.getTimeInMillis();
    }

    public static boolean compareDate(String date1, ChartShowType showType) {
        String curDay = systemTimeMillis2Date(DATE);

        switch (showType) {
            case MONTH:
                // Compares the months as yyyyMM integers, so a month in a later year is always
                // greater.
                String month1 = date1.substring(0, 7).replace("-", "");
                String curMonth = curDay.substring(0, 7).replace("-", "");

                return Integer.valueOf(month1) > Integer.valueOf(curMonth);

            case WEEK:
                String curWeek = getWeekQueryTm(true, date2String(new Date(), DATE));
                String week1 = getWeekQueryTm(true, date1);
                long firstThisWeek = string2Date(curWeek, DATE).getTime();
                long firstWeek1 = string2Date(week1, DATE).getTime();

                return firstWeek1 > firstThisWeek;
            case DAY:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(string2Date(date1, DATE));

                // date1 at midnight minus now truncates toward zero, so today gives 0 days and
                // counts as true, while yesterday gives -1.
                long[] between = dateBetweenDiff(new Date(), calendar.getTime());
                return (int) between[0] >= 0;
            case YEAR:
                // Compares the four-digit year prefix of date1 with the current year.
                String year1 = date1.substring(0, 4);
                String curYear = systemTimeMillis2Date("yyyy");

                return Integer.valueOf(year1) > Integer.valueOf(curYear);
        }

        // Reached only for a showType that none of the cases handle.
        return false;
    }

    public static String getWeekQueryTm(boolean isPrevious, String dateStr) { // true 上一周，false 下一周
        // With empty dateStr the result is a week boundary from now via getWeekBeginDate;
        // otherwise dateStr, which must be in DATETIME form, moves seven days back or forward.
        return "".equals(dateStr) ? getWeekBeginDate(systemTimeMillis2Date(DATETIME), isPrevious) : getDate(dateStr, (isPrevious ? -7 : 7), Calendar.DAY_OF_MONTH);
    }

    public static String[] getMonthTm(boolean isPrevious, String dateStr) { // true 上一月，false下一月
        // Empty input starts from now; otherwise the month field moves by one through getDate.
        dateStr = "".equals(dateStr) ? systemTimeMillis2Date(DATETIME) : getDate(dateStr, (isPrevious ? -1 : 1), Calendar.MONTH);
        // dateStr must be in "yyyy-MM-dd..." form; it becomes the 1st of its month at 00:00:00.
        dateStr = dateStr.subSequence(0, 8) + "01 00:00:00";
        Date date = string2Date(dateStr, DATETIME);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Returns the first-of-month string and the number of days in that month, such as 29 for
        // February in a leap year.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        System.out.println("dateStr:" + dateStr + ";days:" + days);
        return new String[]{dateStr, String.valueOf(days)};
    }

    public static String getYearTm(boolean isPrevious, String dateStr) { // true 上一年，false 下一年
        // Returns the first second of the previous, next or, for empty input, current year in
        // DATETIME form.
        dateStr = "".equals(dateStr) ? systemTimeMillis2Date(DATETIME) : getDate(dateStr, (isPrevious ? -1 : 1), Calendar.YEAR);
        dateStr = dateStr.subSequence(0, 4) + "-01-01 00:00:00";

        return dateStr;
    }

    /**
     * @param amount 加减数量
     * @param field  日历字段
     */
    public static String getDate(String dateStr, int amount, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(string2Date(dateStr, DATETIME));
        // Setting the field to its value plus amount relies on the lenient calendar to carry:
        // DAY_OF_MONTH 28 plus 7 in a 30-day month becomes the 5th of the next month.
        calendar.set(field, calendar.get(field) + amount);

        dateStr = date2String(calendar.getTime(), DATETIME);
        return dateStr;
    }


    private static String getWeekBeginDate(String todayStr, boolean isPrevious) {
        SimpleDateFormat format = new SimpleDateFormat(DATETIME);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(string2Date(todayStr, DATETIME));
        // DAY_OF_WEEK minus one is the number of days since Sunday, so with isPrevious true a
        // Tuesday goes back two days to that week's Sunday and keeps its time of day.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1; //第一天是周日，所以减一
        calendar.add(Calendar.DATE, (isPrevious ? -week : week)); //加减天数
        return format.format(calendar.getTime());
    }

    /**
     * 获取date前N分钟
     *
     * @param n    前N分钟
     */
    public static Date nMinuteBefore(Date date, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Minutes below zero carry into earlier hours, so 10:05 minus 10 gives 09:55; a negative n
        // moves forward.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - n);
        return calendar.getTime();
    }

    // With 1000 steps, step length 70 and weight 60 the distance is 70000, and 70000 * 60 * 0.78 /
    // 100000 gives 32.76.
    public static float calcCal(int steps, float weight, float stepLength) {
        // Distance is truncated to an int before weight and the constant are applied.
        return calcDistance(steps, stepLength) * weight * 0.78f / 100000f;
    }

    public static int calcDistance(int stepNumber, float stepLength) {
        // The product is truncated toward zero, so 3 steps of 0.5 give 1.
        return (int) (stepNumber * stepLength);
    }

    /**
     * 发送模拟按键
     */
    public static void sendMediaBroadcast(Context ctx, String action, int keyCode) {
        // Sends a down event and then an up event with the same key code and timestamp, which a
        // receiver sees as one key press. The null permission means any receiver registered for
        // the action gets both.
        long now = SystemClock.uptimeMillis();
        Intent intent = new Intent(action);
        KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
        ctx.sendBroadcast(intent, null);
        KeyEvent keyUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyUp);
        ctx.sendBroadcast(intent, null);
    }

    public static int advScanResponse(byte[] bytes) {
        // Builds an unspaced uppercase hex string of the raw data. The first pattern is checked
        // before the second, so data holding both gives BLE_SDK_3, and data holding neither gives
        // 0.
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        if (sb.lastIndexOf(ADV_RES_RW_BLE) != -1) {
            return BLE_SDK_3;
        }
        if (sb.lastIndexOf(ADV_RES_SXBLE) != -1) {
            return BLE_SDK_5;
        }

        return 0;
    }

    public static String sqlClearTable(String tableName) {
        // Doubling single quotes keeps the name inside its quoted SQL literal; a null name is
        // written as the text null.
        return String.format("delete from '%s'", tableName == null ? null : tableName.replace("'", "''"));
    }

    public static String sqlSeqTable(String tableName) {
        // Resets the counter SQLite keeps for the table's AUTOINCREMENT key, so after a clear the
        // new rows number from 1 again.
        return String.format("update sqlite_sequence SET seq = 0 where name ='%s'", tableName == null ? null : tableName.replace("'", "''"));
    }

    public static boolean isMobile(String mobile) {

        // 验证手机号

        String regex = "^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$";
        Pattern p = Pattern.compile(regex);

        Matcher matcher = p.matcher(mobile);

        return matcher.matches();


    }

    public static void sendSMS(String phone, String smsBody) {
        SmsManager smsManager = SmsManager.getDefault();//使用默认系统SmsManager发送短信
        List<String> msgs = smsManager.divideMessage(smsBody);//过长的短信会被截断为若干条，获得截断后的短信集合
        // Each part is sent without sent or delivery intents, so the caller gets no report of
        // success or failure.
        for (String msg : msgs) {
            smsManager.sendTextMessage(phone, null, msg, null, null);

        }

    }

    public static String time2Hex() {
        StringBuffer buffer = new StringBuffer();
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Seconds in local time, DST included, because the offset is the zone's at the current
        // time. The four bytes are written low byte first.
        long time = (System.currentTimeMillis() + offset) / 1000;
        // Each byte is masked before int2Hex, so every part is exactly two digits and the result
        // is eight.
        buffer.append(int2Hex((int) (time & 0xFF)));
        buffer.append(int2Hex((int) ((time >> 8) & 0xFF)));
        buffer.append(int2Hex((int) ((time >> 16) & 0xFF)));
        buffer.append(int2Hex((int) ((time >> 24) & 0xFF)));

        return buffer.toString();
    }

    // XORs each pair of hex digits into one byte, so "0102" gives "03", and an empty or one-digit
    // string gives "00".
    public static String calcCheckSum(String hexStr) {
        int sum = 0;

        for (int i = 0; i < hexStr.length() / 2; i++) {
            int start = 2 * i;
            sum ^= Integer.valueOf(hexStr.substring(start, start + 2), 16);
        }
        return int2Hex(sum);
    }


    public static Bitmap getImageFromAssetsFile(Context ctx, String fileName) {
        Bitmap image = null;
        // Returns null when the asset cannot be opened or when the stream cannot be decoded as an
        // image.
        AssetManager am = ctx.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    public static float dp2px(Resources resources, float dp) {
        final float density = resources.getDisplayMetrics().density;
        // The added 0.5 makes a later int cast round to nearest: at density 1.5, 3 dp gives 4.5 +
        // 0.5 = 5.
        return dp * density + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // Unlike dp2px, no 0.5 is added, so a later int cast truncates.
        return sp * scale;
    }

    // Picks an icon by percent band: 80 and up, 61-79, 41-60, 21-40 and 1-20; zero or a negative
    // value shows the disconnected icon.
    public static int battery(int value) {
        if (value >= 80) {
            return R.drawable.ic_bat_5;
        } else if (value < 80 && value > 60) {
            return R.drawable.ic_bat_4;
        } else if (value <= 60 && value > 40) {
            return R.drawable.ic_bat_3;
        } else if (value <= 40 && value > 20) {
            return R.drawable.ic_bat_2;
        } else if (value <= 20 && value > 0) {
            return R.drawable.ic_bat_1;
        } else {
            return R.drawable.ic_bat_disconnected;
        }
    }



}

package com.garravex.smartble.uwatch.utils;

import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.entity.Record;

import java.util.List;

/**
 * Sleep analysis of the watch's records, each of which stands for 3 minutes. During sleep a record's
 * steps count the wearer's movements.
 */
public class RecordSleepUtils {

    /**
     * 1 awake, 2 light sleep, 4 deep sleep. An activity mode (4 and up) or more movement than
     * light sleep allows is awake.
     */
    public static int sleepMode(int mode, int steps) {
        // An activity mode wins over steps. Both step limits are inclusive: steps equal to
        // SLEEP_DEEP_STEP is deep, equal to SLEEP_LIGHT_STEP is light.
        if (mode >= 4 || steps > RecordSleepDao.SLEEP_LIGHT_STEP) {
            return 1;
        }
        return steps <= RecordSleepDao.SLEEP_DEEP_STEP ? 4 : 2;
    }

    /**
     * Minutes of sleep (deep plus light), deep, light and awake, then a 0-10 score: one point per
     * hour of sleep with deep sleep counting double (8 h with 2 h deep gives 10).
     */
    public static int[] calSlpTm(List<Record> records) {
        // Indexed by sleepMode's result (1, 2 or 4); slots 0 and 3 stay 0. An empty list gives all
        // zeros.
        int[] cnt = new int[5];
        for (Record r : records) {
            cnt[sleepMode(r.getMode(), r.getSteps())]++;
        }
        int deep = cnt[4] * 3, light = cnt[2] * 3, awake = cnt[1] * 3;
        // Integer division drops part hours: 100 deep and 200 light minutes give 400 / 60 = 6.
        return new int[]{deep + light, deep, light, awake, Math.min(10, (deep * 2 + light) / 60)};
    }

    /**
     * Minutes as "h:mm".
     */
    public static String formatSleepTime(int minutes) {
        // Hours do not wrap at a day: 1500 gives "25:00".
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }
}

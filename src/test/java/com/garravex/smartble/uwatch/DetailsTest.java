/*
 * Robolectric tests that seed records, stored directly or through a Watch object, then start the
 * app with Host.start. They drive the sport and sleep detail fragments, the statistics fragment
 * and the two detail activities, checking dates, totals and chart columns. Paging uses the arrows
 * and horizontal swipes, and the right arrow is refused at the current day, week, month and year.
 */
package com.garravex.smartble.uwatch;

import android.app.Activity;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.uwatch.fragment.home.SleepDetailActivity;
import com.garravex.smartble.uwatch.fragment.home.SportDetailActivity;
import com.garravex.smartble.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.IntStream;

import cn.pedant.SweetAlert.SweetAlertDialog;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sport details, sleep details, statistics and the two detail activities, on stored records. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Set by each test from Host.start and read by open, so a test must start the app before
     * opening anything.
     */
    private MainActivity main;

    /** The date offset by n fields (Calendar.DATE, MONTH, YEAR) from today, in the given format. */
    private static String date(int field, int n, String format) {
        Calendar c = Calendar.getInstance();
        c.add(field, n);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * tm uses the "yyyy-MM-dd HH:mm" form, and the parameters run time, steps, mode, unlike the
     * Record constructor's order.
     */
    private static void store(String tm, int steps, int mode) throws Exception {
        new RecordDao(RuntimeEnvironment.getApplication(), Record.class).create(new Record(steps, mode, tm));
    }

    /**
     * Runs the main looper after the click so the fragment transaction commits before the fragment
     * is looked up by tag.
     */
    private View open(int id, String tag) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The first value of column i, which is the bar's height; columns stand for hours, days or
     * months depending on the chart.
     */
    private static float column(View root, int id, int i) {
        return ((ColumnChartView) root.findViewById(id)).getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    /** A horizontal fling of dx pixels that starts on the view at, dispatched to root as the window would. */
    private static void swipe(View root, View at, float dx) {
        // Window positions are subtracted because dispatchTouchEvent on root takes root's own
        // coordinates; the gesture starts at the centre of at.
        int[] r = new int[2], a = new int[2];
        root.getLocationInWindow(r);
        at.getLocationInWindow(a);
        float x = a[0] - r[0] + at.getWidth() / 2f, y = a[1] - r[1] + at.getHeight() / 2f;
        // All three events share one down time, so they form a single gesture: a move halfway,
        // then up at the full dx.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void sportDetailsSyncTheWatchThenShowTheDayByHourAndPageByArrowsAndSwipe() throws Exception {
        String today = date(Calendar.DATE, 0, "yyyy-MM-dd"), yesterday = date(Calendar.DATE, -1, "yyyy-MM-dd");
        Watch watch = new Watch("UWatch-A", "C0:00:00:00:00:01");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 3);
        // 500 at 08:03 and 300 at 08:06 both fall in hour 8, and 1000 at 14:03 in hour 14;
        // yesterday's 700 is written to the database directly.
        watch.store(c.getTimeInMillis(), 500, 4);
        watch.store(c.getTimeInMillis() + 180000, 300, 4);
        c.set(Calendar.HOUR_OF_DAY, 14);
        watch.store(c.getTimeInMillis(), 1000, 5);
        store(yesterday + " 10:00", 700, 4);
        main = Host.start();
        watch.pair(main);
        ((App) RuntimeEnvironment.getApplication()).getPersistentBle().setSyncTm(date(Calendar.MINUTE, -4, "yyyy-MM-dd HH:mm"));
        View v = open(R.id.arc_progress, "FragmentHomeSportDetails");
        SweetAlertDialog sync = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, sync.getAlertType());
        watch.awaitFrame("A4");
        watch.awaitFrame("AE"); // sync finished: back to the normal heartbeat
        ShadowLooper.idleMainLooper();
        assertFalse(sync.isShowing());
        ListView list = v.findViewById(R.id.sportDetails);
        assertEquals(today, text(v, R.id.textDate));
        assertEquals(800f, column(v, R.id.sportChartDetails, 8), 0);
        assertEquals(1000f, column(v, R.id.sportChartDetails, 14), 0);
        // Hours are listed newest first: 1000 steps give 700 m and 32.76 kcal, and 800 give 560 m
        // and 26.21 kcal, that is 0.7 m and 0.03276 kcal per step rounded to two decimals.
        assertEquals("14:00\n1000 steps\n700 m\n32.76 kcal\n08:00\n800 steps\n560 m\n26.21 kcal\n", Host.texts(list));
        v.findViewById(R.id.rightView).performClick();
        assertEquals(today, text(v, R.id.textDate));
        v.findViewById(R.id.leftView).performClick();
        assertEquals(yesterday, text(v, R.id.textDate));
        assertEquals(700f, column(v, R.id.sportChartDetails, 10), 0);
        v.findViewById(R.id.leftView).performClick();
        // Nothing is stored two days back, so the no-data view replaces the charts.
        assertEquals(View.VISIBLE, v.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layoutCharts).getVisibility());
        // A finger moving left pages forward a day, so two swipes return from two days ago to
        // today; a rightward swipe goes back.
        swipe(v, v.findViewById(R.id.textDate), -150);
        swipe(v, v.findViewById(R.id.textDate), -150);
        assertEquals(today, text(v, R.id.textDate));
        swipe(v, v.findViewById(R.id.textDate), 150);
        assertEquals(yesterday, text(v, R.id.textDate));
        watch.drop();
        ShadowLooper.idleMainLooper();
        SweetAlertDialog lost = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, lost.getAlertType());
        assertTrue(lost.isShowing());
    }

    @Test
    public void sleepDetailsShowLastNightAndPageByArrowsAndSwipe() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 3);
        // 30 min light, 60 min deep, 15 min awake, 30 min light, one record each 3 minutes from 22:03
        for (int i = 0; i < 45; i++, c.add(Calendar.MINUTE, 3)) {
            store(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()), i < 10 ? 3 : i < 30 ? 0 : i < 35 ? 20 : 5, i >= 30 && i < 35 ? 1 : 2);
        }
        main = Host.start();
        open(R.id.arc_progress, "FragmentHomeSportDetails");
        View v = open(R.id.rb_sleep, "FragmentHomeSleepDetails");
        assertEquals("Last night's sleep", text(v, R.id.textDate));
        // Light is 20 records of 3 minutes (1:00), deep is 20 (1:00) and awake is 5 (0:15); the 2h
        // total counts deep and light only.
        assertEquals("Sleep: 2h 0min", text(v, R.id.textSleepTime));
        assertEquals("1:00 1:00 0:15", text(v, R.id.textDeepSleep) + " " + text(v, R.id.textLightSleep) + " " + text(v, R.id.textWakeup));
        ColumnChartView chart = v.findViewById(R.id.sleepChartDetails);
        assertEquals(45, chart.getColumnChartData().getColumns().size());
        // Pixel point of column 15, inside the deep run of records 10 to 29, at chart value 2; the
        // down and up below form a tap there.
        float x = chart.getChartComputator().computeRawX(15), y = chart.getChartComputator().computeRawY(2);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The deep run starts at record 10, 30 minutes after 22:03, that is 22:33, and its 20
        // records last 60 minutes, to 23:33.
        assertEquals("22:33~23:33\nDeep sleep 1h 0min", text(v, R.id.textDetails));
        v.findViewById(R.id.leftView).performClick();
        assertEquals(date(Calendar.DATE, -2, "yyyy-MM-dd"), text(v, R.id.textDate));
        assertEquals(View.VISIBLE, v.findViewById(R.id.nodata).getVisibility());
        swipe(v, v.findViewById(R.id.textSleepTime), -150);
        assertEquals("Last night's sleep", text(v, R.id.textDate));
        assertEquals("Sleep: 2h 0min", text(v, R.id.textSleepTime));
    }

    @Test
    public void statisticsOpenOnThisWeekAndNeverPageIntoTheFuture() throws Exception {
        String today = date(Calendar.DATE, 0, "yyyy-MM-dd");
        store(today + " 08:00", 6000, 4);
        store(today + " 09:00", 6000, 4);
        // 0 on Sunday through 6 on Saturday; weeks here start on Sunday, so today minus weekday is
        // this week's first day.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        store(date(Calendar.DATE, -weekday - 13, "yyyy-MM-dd") + " 10:00", 4000, 4); // Monday two weeks ago
        store(date(Calendar.DATE, -weekday - 7, "yyyy-MM-dd") + " 00:01", 3000, 4); // the Sunday after it
        main = Host.start();
        open(R.id.arc_progress, "FragmentHomeSportDetails");
        View v = open(R.id.imageStatistics, "FragmentStatistics");
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is 1 on Sunday, so a Wednesday (4) goes back 3 days; the label spans that
        // Sunday to the Saturday after it.
        c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
        String from = new SimpleDateFormat("MM-dd").format(c.getTime());
        c.add(Calendar.DATE, 6);
        String week = from + " ~ " + new SimpleDateFormat("MM-dd").format(c.getTime());
        assertEquals(week, text(v, R.id.textDate));
        // This week holds only today's 6000 twice: one active day, one day that reached the goal,
        // and a 12000 average.
        assertEquals("1 days 1 days 12000 steps 100%", text(v, R.id.textSportDay) + " " + text(v, R.id.textFinishDay) + " "
                + text(v, R.id.textAverageDaySteps) + " " + text(v, R.id.textCompletionRate));
        v.findViewById(R.id.rightView).performClick();
        assertEquals(week, text(v, R.id.textDate));
        v.findViewById(R.id.leftView).performClick();
        // Last week holds just the Sunday 00:01 record. 3000 and 4000 steps show 30% and 40%,
        // while 12000 above showed 100%, so the rate stops at 100.
        assertEquals("1 days 3000 steps 30%", text(v, R.id.textSportDay) + " " + text(v, R.id.textAverageDaySteps) + " " + text(v, R.id.textCompletionRate));
        v.findViewById(R.id.leftView).performClick(); // without the next Sunday's 3000 steps
        assertEquals("1 days 4000 steps 40%", text(v, R.id.textSportDay) + " " + text(v, R.id.textAverageDaySteps) + " " + text(v, R.id.textCompletionRate));
        v.findViewById(R.id.leftView).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void statisticsPageMonthsAndYearsBackAndKeepTheLabelWhenTheFutureIsRefused() throws Exception {
        String lastMonth = date(Calendar.MONTH, -1, "yyyy-MM"), twoYearsAgo = date(Calendar.YEAR, -2, "yyyy");
        store(date(Calendar.DATE, 0, "yyyy-MM-dd") + " 08:00", 12000, 4);
        store(lastMonth + "-15 10:00", 3000, 4);
        store(twoYearsAgo + "-06-15 10:00", 12000, 4);
        store(twoYearsAgo + "-06-16 10:00", 11000, 4);
        store(twoYearsAgo + "-06-17 10:00", 4000, 4);
        RecordSleepDao sleepDao = new RecordSleepDao(RuntimeEnvironment.getApplication(), RecordSleep.class);
        // The sixth argument is the score the chart averages (see the June check below): 9 and 6
        // last month, 8 and 5 two years ago.
        sleepDao.create(new RecordSleep(1, 2, 20, 40, 5, 9, lastMonth + "-10"));
        sleepDao.create(new RecordSleep(3, 4, 10, 40, 5, 6, lastMonth + "-11"));
        sleepDao.create(new RecordSleep(5, 6, 10, 40, 5, 8, twoYearsAgo + "-06-15"));
        sleepDao.create(new RecordSleep(7, 8, 10, 40, 5, 5, twoYearsAgo + "-06-16"));
        main = Host.start();
        open(R.id.arc_progress, "FragmentHomeSportDetails");
        View v = open(R.id.imageStatistics, "FragmentStatistics");
        v.findViewById(R.id.month).performClick();
        v.findViewById(R.id.leftView).performClick();
        assertEquals(lastMonth, text(v, R.id.textDate));
        assertEquals("1 days 0 days 3000 steps", text(v, R.id.textSportDay) + " " + text(v, R.id.textFinishDay) + " " + text(v, R.id.textAverageDaySteps));
        // Two sleep days, of which only the 9 is at least 8; 9 and 6 average 7.5, shown as 7.
        assertEquals("2 days 1 days 7 min", text(v, R.id.textColumnRecordDays) + " " + text(v, R.id.textSleepQualityMoreThan8) + " " + text(v, R.id.textSleepQualityAverage));
        v.findViewById(R.id.rightView).performClick();
        // The second right is refused on the current month, and the label stays there.
        v.findViewById(R.id.rightView).performClick();
        assertEquals(date(Calendar.MONTH, 0, "yyyy-MM"), text(v, R.id.textDate));
        assertEquals("12000 steps", text(v, R.id.textAverageDaySteps));
        v.findViewById(R.id.year).performClick();
        // Year view starts on this year, so two lefts reach two years ago; later, of three rights,
        // only the third is refused.
        v.findViewById(R.id.leftView).performClick();
        v.findViewById(R.id.leftView).performClick();
        assertEquals(twoYearsAgo, text(v, R.id.textDate));
        // 27000 steps over 3 days average 9000 and show 90%; 12000 and 11000 count as finished
        // days, 4000 does not.
        assertEquals("3 days 2 days 9000 steps 90%", text(v, R.id.textSportDay) + " " + text(v, R.id.textFinishDay) + " "
                + text(v, R.id.textAverageDaySteps) + " " + text(v, R.id.textCompletionRate));
        // A score of exactly 8 counts as at least 8; 8 and 5 average 6.5, shown as 6.
        assertEquals("2 days 1 days 6 min", text(v, R.id.textColumnRecordDays) + " " + text(v, R.id.textSleepQualityMoreThan8) + " " + text(v, R.id.textSleepQualityAverage));
        // Column 5 is June, with months counted from 0.
        assertEquals(6f, column(v.findViewById(R.id.containerSleep), R.id.chart, 5), 0); // June: the average of scores 8 and 5
        for (int i = 0; i < 3; i++) v.findViewById(R.id.rightView).performClick();
        assertEquals(date(Calendar.YEAR, 0, "yyyy"), text(v, R.id.textDate));
    }

    @Test
    public void detailActivitiesOpenAndShowDayWeekAndMonthTotals() throws Exception {
        String today = date(Calendar.DATE, 0, "yyyy-MM-dd");
        store(today + " 01:00", 5, 2);
        store(today + " 08:00", 100, 4);
        store(today + " 08:03", 105, 4);
        App app = (App) RuntimeEnvironment.getApplication();
        List<View> views = new ArrayList<>();
        for (Class<? extends Activity> type : new Class[]{SportDetailActivity.class, SleepDetailActivity.class}) {
            // getActivityInfo throws NameNotFoundException unless the activity is declared in the
            // manifest.
            app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0); // declared in the manifest
            View a = Robolectric.buildActivity(type).setup().get().getWindow().getDecorView();
            // Both open on today's day view with 210 = 5 + 100 + 105 steps, the 01:00 record
            // included.
            assertEquals("210 00:06", text(a, R.id.txtSteps) + " " + text(a, R.id.txtTm));
            views.add(a);
        }
        // Then this week's first day (its last on a Sunday) and this month's last day get steps too.
        Calendar c = Calendar.getInstance();
        // weekday is 0 on Sunday, and day is today's 0-based index in a month of days days.
        int weekday = c.get(Calendar.DAY_OF_WEEK) - 1, day = c.get(Calendar.DATE) - 1, days = c.getActualMaximum(Calendar.DATE), steps = 1000;
        int[] week = new int[7], month = new int[days];
        week[weekday] = month[day] = 210;
        // Offsets to this week's Sunday (or, when today is Sunday, to the Saturday 6 days on) and
        // to the month's last day, storing 1000 and then 2000 steps. On Wednesday the 30th of a
        // 31-day month, n = -3 adds 1000 to week[0] and month[26], and n = 1 adds 2000 to week[4]
        // and month[30].
        for (int n : new int[]{(weekday == 0 ? 6 : 0) - weekday, days - 1 - day}) {
            store(date(Calendar.DATE, n, "yyyy-MM-dd") + " 10:00", steps, 2);
            // A date outside this week or month, such as a week start that falls in the previous
            // month, is left out of that array.
            if (weekday + n >= 0 && weekday + n < 7) week[weekday + n] += steps;
            if (day + n >= 0 && day + n < days) month[day + n] += steps;
            steps *= 2;
        }
        for (View a : views) {
            a.findViewById(R.id.rbWeek).performClick();
            assertEquals(IntStream.of(week).sum() + "", text(a, R.id.txtSteps));
            for (int i = 0; i < 7; i++) assertEquals(week[i], column(a, R.id.sportChartDetails, i), 0);
            a.findViewById(R.id.rbMonth).performClick();
            assertEquals(IntStream.of(month).sum() + "", text(a, R.id.txtSteps));
            for (int i = 0; i < days; i++) assertEquals(month[i], column(a, R.id.sportChartDetails, i), 0);
            ColumnChartView chart = a.findViewById(R.id.sportChartDetails);
            // The last x-axis label is the month's length, so labels are day numbers.
            assertEquals(days + "", new String(chart.getColumnChartData().getAxisXBottom().getValues().get(days - 1).getLabelAsChars()));
        }
    }
}

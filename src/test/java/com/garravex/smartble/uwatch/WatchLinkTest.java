/*
 * Exercises the app's Bluetooth link to a simulated watch, with each test starting from
 * Host.start. It covers scanning and binding on the device screen, the start-up frames and step
 * polling after connecting, the firmware revision, history sync into the record and sleep tables,
 * the find and clear commands, reminders from notifications, calls and SMS, and the anti-lost
 * alarm. The watch collects every frame the app sends, and tests read them with received and
 * awaitFrame. App state is checked through the DAOs, SPUtil, views, toasts and shadow services,
 * with the main looper idled after each step so posted work has run.
 */
package com.garravex.smartble.uwatch;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.garravex.smartble.blelibrary.BleDevice;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.common.service.NotificationMonitorService;
import com.garravex.smartble.common.service.NotifyAccessibilityService;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.PlayUtil;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch link, each job from the app's start with the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Watch watch = new Watch("UWatch-A", "C0:00:00:00:00:01");
    private MainActivity main;

    /**
     * Launches the app and, if paired is set, pairs the watch and then empties its received
     * frames, so a later awaitFrame sees only frames sent after pairing.
     */
    private void start(boolean paired) {
        main = Host.start();
        if (paired) {
            watch.pair(main);
            watch.received().clear();
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /**
     * Clicks every row whose BleDevice has this address (none if it is absent), then idles so the
     * work posted by the tap runs.
     */
    private void tapRow(String address) {
        ListView list = main.findViewById(R.id.deviceList);
        for (int i = 0; i < list.getCount(); i++)
            if (((BleDevice) list.getItemAtPosition(i)).getAddress().equals(address)) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling after the click means screen changes and posted work are done before the next
     * assertion.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceScreenScansBindsConnectsAsksBeforeChangingAndUnbinds() throws Exception {
        Watch other = new Watch("UWatch-B", "C0:00:00:00:00:02");
        start(false);
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.imageSetting);
        click(R.id.itemDeviceSetting);
        watch.advertise();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.deviceList);
        View row = list.getAdapter().getView(0, null, list);
        // The adapter builds the row from the name, the address and the advertised signal of -60.
        assertEquals("UWatch-A C0:00:00:00:00:01 -60", text(row, R.id.nameText) + " " + text(row, R.id.addressText) + " " + text(row, R.id.rssiText));
        assertEquals(R.drawable.ic_single5, shadowOf(((TextView) row.findViewById(R.id.rssiText)).getCompoundDrawables()[0]).getCreatedFromResId());
        tapRow("C0:00:00:00:00:01");
        PersistentBleDao dao = new PersistentBleDao(app, PersistentBle.class);
        // A single tap stores the bond in the database, sets it on the App and connects.
        assertEquals("UWatch-A C0:00:00:00:00:01", dao.queryBle().getName() + " " + app.getPersistentBle().getAddress());
        assertTrue(BleService.getInstance().isConnect());
        assertEquals("UWatch-A", text(R.id.pairNameText));
        click(R.id.imageBack);
        assertEquals(main.getString(R.string.state_connected), text(R.id.textState));

        click(R.id.itemDeviceSetting);
        other.advertise();
        ShadowLooper.idleMainLooper();
        tapRow("C0:00:00:00:00:02");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scan_tip_change_bond), text(ask.getWindow().getDecorView(), R.id.textMsg));
        ask.findViewById(R.id.buttonCancel).performClick();
        assertEquals("C0:00:00:00:00:01", dao.queryBle().getAddress());

        // A stored record lets the unbind step show that it also empties the record table.
        new RecordDao(app, Record.class).getDao().create(new Record(30, 0, "2024-01-01 10:00"));
        click(R.id.pairInfo);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dao.queryBle());
        assertEquals(0, new RecordDao(app, Record.class).getDao().countOf());
        assertFalse(BleService.getInstance().isConnect());
        click(R.id.imageBack);
        assertEquals(main.getString(R.string.state_not_connect), text(R.id.textState));
    }

    @Test
    public void onConnectTheStartUpFramesAreAnsweredAndHomeShowsThePolledSteps() throws Exception {
        // The user settings are saved before the app starts, so the user-info frame and the home
        // figures use unit 1, stride 75 and weight 150.
        User user = new UserDao(app, User.class).queryById(1);
        user.setUnit(1);
        user.setStride(75);
        user.setWeight(150);
        new UserDao(app, User.class).getDao().update(user);
        watch.battery = 55;
        watch.bleVersion = 2;
        watch.steps = 2500;
        start(false);
        // Picks whichever of the two zones is in daylight saving today, so the local offset
        // includes a summer hour; the zone is set only while pairing sends the time frame.
        TimeZone zone = TimeZone.getDefault(), summer = TimeZone.getTimeZone(TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date()) ? "Europe/Berlin" : "Australia/Sydney");
        TimeZone.setDefault(summer); // a zone in daylight saving now
        try {
            watch.pair(main);
        } finally {
            TimeZone.setDefault(zone);
        }
        String a1 = watch.awaitFrame("A1");
        // After the key and one byte comes a little-endian seconds count: the pairs at 10-12,
        // 8-10, 6-8 and 4-6 are joined high byte first, so bytes 78 56 34 12 read as 0x12345678.
        long sent = Long.parseLong(a1.substring(10, 12) + a1.substring(8, 10) + a1.substring(6, 8) + a1.substring(4, 6), 16);
        // The expected value is UTC millis plus the zone's offset, divided by 1000, with 60 s
        // allowed between sending and checking.
        assertEquals((System.currentTimeMillis() + summer.getOffset(System.currentTimeMillis())) / 1000, sent, 60); // the watch's clock is local time
        assertTrue(watch.notifying());
        String keys = "";
        // A2 polls can fall between the start-up frames, so they are dropped before the order of
        // the first four keys is checked.
        for (String f : watch.received()) if (!f.startsWith("A2")) keys += f.substring(0, 2) + " ";
        assertTrue(keys, keys.startsWith("A1 AA A0 A6 "));
        assertEquals(DAProtocol.buildUserInfo(app), watch.awaitFrame("A6"));
        // Waits for a step poll so the home screen holds the watch's 2500 steps.
        watch.awaitFrame("A2");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.itemSosSetting).getVisibility());
        assertEquals(R.drawable.ic_bat_3, shadowOf(((ImageView) main.findViewById(R.id.imageBat)).getDrawable()).getCreatedFromResId());
        // 2500 steps at a stride of 75 cm make 1875 m, about 1.165 miles, shown as 1.2 with the
        // miles label because unit is 1.
        assertEquals("2500 99 1.2 " + main.getString(R.string.sports_distance_mi), text(R.id.text2) + " " + text(R.id.text3) + " " + text(R.id.text1) + " " + text(R.id.text_sports_distance));
        // Progress is a percentage of the goal of 10000: 2500 steps give 25 and 3000 give 30.
        assertEquals(25, Host.field(main.findViewById(R.id.arc_progress), "progress"));
        watch.steps = 3000;
        // Cleared so that awaitFrame waits for a new poll, which carries the updated 3000 steps.
        watch.received().clear();
        watch.awaitFrame("A2");
        ShadowLooper.idleMainLooper();
        assertEquals("3000", text(R.id.text2));
        assertEquals(30, Host.field(main.findViewById(R.id.arc_progress), "progress"));
    }

    @Test
    public void theFirmwareRevisionIsSavedAndShown() {
        watch.firmware = "2.1.7";
        start(true);
        // The toast shows the version_firm label, a colon and the revision.
        assertEquals("2.1.7", SPUtil.getInstance(app).getStringValue("fwver", ""));
        assertEquals(main.getString(R.string.version_firm) + ":2.1.7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatchWithoutTheDeviceInformationServiceStillGetsItsStartUpFrames() {
        watch.firmware = null; // no firmware revision to read
        start(true); // pairing returns once the A6 frame arrived
        // The empty default shows that nothing was saved.
        assertEquals("", SPUtil.getInstance(app).getStringValue("fwver", ""));
    }

    @Test
    public void historySyncStoresTheRecordsTheSyncPointAndLastNightsSleep() throws Exception {
        // 480 records three minutes apart span 24 hours. Index 0 is 01:00 the night before last,
        // 480 is 01:00 last night, and 519 is 02:57 last night (1557 min = 25 h 57 min). Indices
        // 0-39 and 480-519 alternate 0 and 5 steps, and the rest have 20.
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, -1);
        night.set(Calendar.HOUR_OF_DAY, 1);
        night.set(Calendar.MINUTE, 0);
        // a record every 3 minutes from 01:00 the night before last to 02:57 last night, asleep from 01:00 to 03:00 on both nights
        for (int i = 0; i < 520; i++) watch.store(night.getTimeInMillis() + i * 180000L, i % 480 < 40 ? i % 2 * 5 : 20, 0);
        // A second entry for index 519's minute: the table keeps one row per minute (520 rows)
        // holding the later 9 steps, while the sync index counts all 521 entries.
        watch.store(night.getTimeInMillis() + 519 * 180000L, 9, 0); // the newest minute again, with its later steps
        // Yesterday's sleep row, with counts of 10 and 10, must be replaced by the synced counts
        // of 60 and 60.
        new RecordSleepDao(app, RecordSleep.class).create(new RecordSleep(1, 1, 10, 10, 0, 1, AndroidUtils.date2String(night.getTime(), AndroidUtils.DATE))); // as yesterday's sync left it
        start(true);
        click(R.id.imageSetting);
        click(R.id.itemDeviceSetting);
        watch.advertise();
        ShadowLooper.idleMainLooper();
        // The watch is dropped and its row tapped again to reconnect it; received is cleared in
        // between so the A6 wait sees only the reconnection.
        watch.drop();
        ShadowLooper.idleMainLooper();
        watch.received().clear();
        tapRow("C0:00:00:00:00:01"); // the bound watch bound again keeps its stored bond
        watch.comeBack();
        watch.awaitFrame("A6");
        click(R.id.imageBack);
        // Tapping the arc starts the sync: one A3 frame, then 35 A4 exchanges, each awaited after
        // clearing so every wait needs a fresh frame.
        click(R.id.arc_progress);
        watch.awaitFrame("A3");
        for (int i = 0; i < 35; i++) {
            watch.received().clear();
            watch.awaitFrame("A4");
        }
        ShadowLooper.idleMainLooper();
        List<String> msgs = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("com.garravex.smartble.uwatch.SYNC_STORE".equals(intent.getAction())) msgs.add(intent.getStringExtra("msg"));
        assertEquals(35, msgs.size());
        // The first of the 35 messages reads 3% (1 of 35 is about 2.9%) and the last is the
        // latest-date message.
        assertEquals(Arrays.asList(main.getString(R.string.sync_pct, "3%"), main.getString(R.string.sync_latest_date)), Arrays.asList(msgs.get(0), msgs.get(34)));
        assertEquals(520, new RecordDao(app, Record.class).getDao().countOf());
        PersistentBle ble = new PersistentBleDao(app, PersistentBle.class).queryBle();
        String yesterday = AndroidUtils.date2String(night.getTime(), AndroidUtils.DATE);
        night.add(Calendar.DATE, 1);
        String today = AndroidUtils.date2String(night.getTime(), AndroidUtils.DATE);
        // The sync point is the 521 entries and the newest minute, 02:57 on last night's date.
        assertEquals("521 " + today + " 02:57", ble.getSyncIdx() + " " + ble.getSyncTm());
        assertEquals(9, new RecordDao(app, Record.class).getDao().queryForEq("recordTm", today + " 02:57").get(0).getSteps());
        RecordSleep sleep = new RecordSleepDao(app, RecordSleep.class).queryByRecordDt(today);
        assertEquals("60 60 177 3", sleep.getDeepSleepCnt() + " " + sleep.getLightSleepCnt() + " " + sleep.getWakeupCnt() + " " + sleep.getScore());
        sleep = new RecordSleepDao(app, RecordSleep.class).queryByRecordDt(yesterday);
        assertEquals("60 60 183 3", sleep.getDeepSleepCnt() + " " + sleep.getLightSleepCnt() + " " + sleep.getWakeupCnt() + " " + sleep.getScore());
    }

    @Test
    public void findAndClearRefuseUntilConnectedThenReachTheWatch() throws Exception {
        start(false);
        // Both items refuse while no watch is bound, each with a toast; the latest one is the
        // connect tip.
        click(R.id.itemCallDevice);
        click(R.id.itemCleanData);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.sync_tip_connect), ShadowToast.getTextOfLatestToast());
        watch.pair(main);
        click(R.id.itemCallDevice);
        assertEquals(main.getString(R.string.settings_call_band), ShadowToast.getTextOfLatestToast());
        assertEquals("A7010000", watch.awaitFrame("A7"));

        new RecordDao(app, Record.class).getDao().create(new Record(30, 0, "2024-01-01 10:00"));
        new RecordSleepDao(app, RecordSleep.class).create(new RecordSleep(1, 1, 60, 60, 0, 3, "2024-01-01"));
        // A nonzero sync index shows that clearing also resets it to 0.
        app.getPersistentBle().setSyncIdx(40);
        new PersistentBleDao(app, PersistentBle.class).update(app.getPersistentBle());
        click(R.id.itemCleanData);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals("A9010101", watch.awaitFrame("A9"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, new RecordDao(app, Record.class).getDao().countOf() + new RecordSleepDao(app, RecordSleep.class).getDao().countOf());
        assertEquals(0, new PersistentBleDao(app, PersistentBle.class).queryBle().getSyncIdx());
        assertEquals(main.getString(R.string.clear_data_success), ShadowToast.getTextOfLatestToast());
    }

    private void enable(String... packages) throws Exception {
        // Requires an existing RemindMe row for each package; setting isAlert to 1 turns its
        // reminder on before the app starts.
        RemindMeDao dao = new RemindMeDao(app, RemindMe.class);
        for (String p : packages) {
            RemindMe r = dao.queryRemindMeByPackageName(p);
            r.setIsAlert(1);
            dao.getDao().update(r);
        }
    }

    private String nextReminder() {
        // Clearing first makes the returned frame the next A7 reminder and not an earlier one.
        watch.received().clear();
        return watch.awaitFrame("A7");
    }

    @Test
    public void remindersOfEnabledAppsCallsAndSmsReachTheConnectedWatch() throws Exception {
        enable("com.tencent.mm", RemindMe.REMIND_CALL, RemindMe.REMIND_MMS);
        start(true);
        // Robolectric builds both listener services, and events are fed to them directly; each
        // must forward the enabled package as a reminder.
        NotificationMonitorService monitor = Robolectric.setupService(NotificationMonitorService.class);
        StatusBarNotification wechat = new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, 0, new Notification(), Process.myUserHandle(), 0);
        monitor.onNotificationPosted(wechat);
        assertEquals("A7010303", nextReminder());

        NotifyAccessibilityService access = Robolectric.setupService(NotifyAccessibilityService.class);
        // onServiceConnected is not public, so it is called by reflection to run the service's
        // connect setup before any event arrives.
        Method connected = NotifyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(access);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        access.onAccessibilityEvent(event);
        assertEquals("A7010303", nextReminder());

        // A ringing call state and an SMS_RECEIVED broadcast trigger the call and SMS reminders.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals("A7010202", nextReminder());
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        assertEquals("A7010101", nextReminder());

        BleService.getInstance().onUnbind(new Intent()); // the app's screens closed: the listeners stay, the service goes
        // With the service unbound, these calls must return without throwing; nothing is asserted
        // after them.
        monitor.onNotificationPosted(wechat);
        access.onAccessibilityEvent(event);
    }

    private boolean alarm() throws Exception {
        // Reads the service's private playerUtil to tell whether the alert sound is playing.
        return ((PlayUtil) Host.field(BleService.getInstance(), "playerUtil")).isPlaying();
    }

    private boolean alarmWithin(long ms) throws Exception {
        // Polls every 20 ms in real time, without idling the main looper.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) if (alarm()) return true;
        return false;
    }

    private String notice() {
        // The connection notice is posted under this fixed id; its text is the state string, a
        // dash and the watch name.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2018080801).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void antiLostRingsTwoSecondsAfterADropUnlessTheWatchComesBack() throws Exception {
        enable(RemindMe.REMIND_ANTILOST);
        // Registers the raw alert as playable media, 1000 ms long with no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alert_high_priority)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(true);
        assertEquals(main.getString(R.string.state_connected) + "-UWatch-A", notice());
        watch.drop();
        ShadowLooper.idleMainLooper();
        // The watch returns before 2 s pass, so waiting 2.5 s must not start the alarm.
        watch.comeBack();
        ShadowLooper.idleMainLooper();
        assertFalse(alarmWithin(2500));

        watch.drop();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.state_disconnect), text(R.id.textState));
        assertEquals(main.getString(R.string.state_disconnect) + "-UWatch-A", notice());
        // The alarm is not playing right after the drop but starts within 4 s, which fits a
        // two-second delay.
        assertFalse(alarm());
        assertTrue(alarmWithin(4000));
        watch.comeBack();
        ShadowLooper.idleMainLooper();
        assertTrue(BleService.getInstance().isConnect());
        assertEquals(main.getString(R.string.state_connected), text(R.id.textState));
        // Reconnecting stops the alarm.
        assertFalse(alarm());
    }
}

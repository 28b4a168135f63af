/*
 * Checks the home drawer and each settings screen from a freshly restarted app: what a screen
 * shows, what it stores through its DAO, and what it sends to a paired watch. setUp calls
 * restart(), which closes the previous start's screens through Host.stop(), runs App.onCreate
 * again and puts a new MainActivity in main; some tests call restart() again to check what
 * survives. Screens are reached with open() (the drawer, then an item) and left with back(), and
 * desc(), descs() and list() read them. answer() fills the picker dialogs, and sync() taps Sync
 * and waits for the dialog's result. Contacts is a content provider registered in one test, so
 * that the SOS phone picker has names and numbers to read.
 */
package com.garravex.smartble.uwatch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.impl.MailDao;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.dao.impl.SosPhoneDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.common.entity.SosPhone;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.common.service.NotificationMonitorService;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingSos;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.uwatch.view.CheckBoxItem;
import com.garravex.smartble.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home drawer and the settings screens, each driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** In range before the app starts: an earlier test's watch goes silent first, so its phone's pump takes nothing from
     *  the shared queue and no reply binds BleCallBackHandler to that earlier App (start-up frames stalled after A1). */
    private final Watch watch = new Watch("UWatch", "C0:00:00:00:00:05");
    /**
     * Replaced on every restart(), so a reference to an older MainActivity is stale afterwards.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        restart();
    }

    /** Starts the app again, App too, as after the process ended. */
    private void restart() throws Exception {
        // The previous MainActivity and SplashActivity are destroyed before the new start.
        Host.stop();
        // The same application object runs onCreate again, as a new process would.
        RuntimeEnvironment.getApplication().onCreate();
        main = Host.start();
    }

    @Test
    public void drawerOpensEachScreenStateTextOpensDeviceAndShareSendsStepsWithScreenshot() throws Exception {
        int[] items = {R.id.itemGoalSetting, R.id.itemUserSetting, R.id.itemAlarmClockSetting, R.id.itemDeviceSetting,
                R.id.itemSmartAlertSetting, R.id.itemAboutUsSetting, R.id.itemSosSetting, R.id.itemLabSetting};
        String[] tags = {"FragmentSettingSteps", "FragmentSettingUser", "FragmentSettingAlarmClock", "FragmentSettingDevice",
                "FragmentSettingRemindMe", "FragmentSettingAbout", "FragmentSettingMail", "FragmentLabs"};
        // items and tags are parallel: drawer item i must open the fragment whose tag is tags[i].
        for (int i = 0; i < items.length; i++) {
            open(items[i]);
            assertEquals(tags[i], top().getTag());
            back();
        }
        click(R.id.textState); // no bound watch: the device screen opens to bind one
        assertEquals("FragmentSettingDevice", top().getTag());
        back();
        // A bound-watch record written straight to the database; after the restart the app starts
        // with it.
        new PersistentBleDao(main, PersistentBle.class).createBle(new PersistentBle("UWatch", "00:11:22:33:44:55", 1));
        restart(); // the app starts with a bound watch
        click(R.id.textState);
        assertEquals("FragmentSettingDevice", top().getTag());
        back();

        ((App) main.getApplication()).setCurrentSteps(1234);
        click(R.id.imageShared);
        // The share goes out through a chooser, whose intent carries the real share in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1234"));
        // The attached screenshot file must exist and hold data.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void goalPickedIsSavedOnLeavingAndShownOnHomeArc() throws Exception {
        open(R.id.itemGoalSetting);
        // setValueInternal with true tells the picker's change listener, which the public setValue
        // does not.
        Method pick = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        pick.setAccessible(true);
        pick.invoke(main.findViewById(R.id.numberPicker), 6, true); // a user's scroll to "15000"
        // The goal is saved only on leaving the screen.
        click(R.id.imageBack);
        assertEquals(15000, user().getTargetSteps());
        // The broadcast redraws home, and the arc's private targetText then shows the new goal.
        main.sendBroadcast(new Intent("com.garravex.smartble.uwatch.CUR_STEPS")); // the watch's next step count redraws home
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.sports_target, "15000"), Host.field(main.findViewById(R.id.arc_progress), "targetText"));
    }

    @Test
    public void personalInfoSavedFromDialogsAndShownInMetricOrUsUnits() throws Exception {
        open(R.id.itemUserSetting);
        // Sync without a connected watch only shows the sync_tip_connect toast.
        click(R.id.buttonSync);
        assertEquals(main.getString(R.string.sync_tip_connect), ShadowToast.getTextOfLatestToast());
        answer(R.id.itemGender, R.id.numberPicker, 1);
        answer(R.id.itemHeight, R.id.numberPicker, 180);
        // Setting the height also fills the stride, shown as 74.7 cm before it is set by hand.
        assertEquals("180.0 cm|74.7 cm", desc(R.id.itemHeight) + "|" + desc(R.id.itemStride));
        answer(R.id.itemWeight, R.id.numberPicker, 72);
        answer(R.id.itemStride, R.id.numberPicker, 75);
        // The minute pickers hold an index, not minutes: 2 is shown as 30 and 1 as 15, so they
        // step by 15.
        answer(R.id.itemStart, R.id.numberPickerHour, 23, R.id.numberPickerMinute, 2);
        answer(R.id.itemEnd, R.id.numberPickerHour, 7, R.id.numberPickerMinute, 1);
        assertEquals("Female|180.0 cm|72.0 kg|75.0 cm|Metric|23:30|07:15", descs());
        answer(R.id.itemUnit, R.id.numberPicker, 1);
        // In US units, 180 cm / 2.54 ≈ 70.9 in, 72 kg ≈ 158.7 lb and 75 cm / 2.54 ≈ 29.5 in.
        assertEquals("Female|70.9 in|158.7 lb|29.5 in|US|23:30|07:15", descs());
        User u = user();
        // Switching units leaves the stored values metric; only the unit field changes to 1.
        assertEquals("1 180.0 72.0 75.0 1 23:30 07:15", u.getGender() + " " + u.getHeight() + " " + u.getWeight() + " " + u.getStride()
                + " " + u.getUnit() + " " + u.getSleepStartTime() + " " + u.getSleepEndTime());
    }

    @Test
    public void usStrideIsPickedFromTheStrideAndShownInInches() throws Exception {
        open(R.id.itemUserSetting);
        answer(R.id.itemUnit, R.id.numberPicker, 1);
        click(R.id.itemStride);
        // 70 cm / 2.54 ≈ 27.6, so the whole-inch picker opens at 27.
        assertEquals(27, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1)).getValue()); // 70 cm
        // Item 0 fills the stride dialog that is already open.
        answer(0, R.id.numberPicker1, 80, R.id.numberPicker2, 0);
        assertEquals("80.0 in", desc(R.id.itemStride));
        answer(R.id.itemWeight, R.id.numberPicker1, 160, R.id.numberPicker2, 0);
        assertEquals("160.0 lb", desc(R.id.itemWeight));
        // 80 in is 203.2 cm, stored as the whole 203.0; 160 lb is about 72.57 kg, printed as 72.6.
        assertEquals("203.0 72.6", user().getStride() + String.format(" %.1f", user().getWeight())); // stored in cm and kg
    }

    @Test
    public void connectedSyncsQueueUserInfoAndShowSuccessOnReplyOrFailureOnTimeoutAndLeavingSmartAlertsQueuesIt() throws Exception {
        watch.pair(main);
        open(R.id.itemSmartAlertSetting);
        // Dismisses the notification-access prompt that the screen opens with.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        list(R.id.lst_remind_me_app).getChildAt(1).findViewById(R.id.ckbAlert).performClick();
        // Cleared so that the frame awaited below is the one sent on leaving the screen.
        watch.received().clear();
        click(R.id.imageBack);
        // Leaving Smart Alerts after a toggle must send the same user-info frame that
        // buildUserInfo builds now.
        assertEquals(DAProtocol.buildUserInfo(main), watch.awaitFrame("A6"));
        open(R.id.itemAlarmClockSetting);
        // A timeout of 0 means the watch answers and success shows at once.
        sync(watch, R.string.sync_complete_success, 0);
        watch.drop(); // out of range just as Sync is tapped: the frame goes unanswered
        // Without an answer, the alarm screen reports failure after 8 s; the user screen below
        // waits 10 s.
        sync(watch, R.string.sync_complete_fail, 8000);
        back();
        watch.received().clear();
        watch.comeBack();
        watch.awaitFrame("A6"); // connected again: the start-up frames
        open(R.id.itemUserSetting);
        sync(watch, R.string.sync_complete_success, 0);
        watch.drop();
        sync(watch, R.string.sync_complete_fail, 10000);
    }

    @Test
    public void bluetoothOffIsAskedForOnceOnTheDeviceScreenAndAgainOnlyByScan() throws Exception {
        // GPS is on, so the only prompt to expect is the one asking for Bluetooth.
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().disable();
        open(R.id.itemDeviceSetting);
        // Opening the device screen with Bluetooth off asks to enable it.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        Host.controller().pause(); // the system's prompt over the screen; the user declines
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Host.controller().resume();
        // After the user declines and the screen resumes, the newest start must not be a second
        // Bluetooth request.
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult(); // the newest start
        assertTrue(again == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(again.intent.getAction()));
        // Scan is the one action that asks again.
        click(R.id.buttonScan);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void alarmClocksListedAndOneWithRepeatOpensTheEditor() throws Exception {
        open(R.id.itemAlarmClockSetting);
        click(R.id.buttonSync);
        assertEquals(main.getString(R.string.sync_tip_connect), ShadowToast.getTextOfLatestToast());
        ListView list = list(R.id.listAlarmClock);
        // The three default alarms, each row followed by its repeat text and an empty line.
        assertEquals("08:00\nMonday to Friday\n\n08:30\nEvery day\n\n09:00\nOnly ring once\n\n", Host.texts(list));
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        TimePicker time = (TimePicker) main.findViewById(R.id.timePicker);
        // The first alarm opens the editor at 8:00.
        assertEquals("8:0", time.getHour() + ":" + time.getMinute());
        click(R.id.custom);
        Dialog days = ShadowDialog.getLatestDialog();
        String ticks = "";
        // The day checkboxes are read in Sunday-to-Saturday order.
        for (int id : new int[]{R.id.chkSun, R.id.chkMon, R.id.chkTues, R.id.chkWed, R.id.chkTue, R.id.chkFri, R.id.chkSat}) {
            ticks += ((CheckBoxItem) days.findViewById(id)).getCheckBox().isChecked() ? 1 : 0;
        }
        assertEquals("0111110", ticks); // Sunday to Saturday: 62 is Monday to Friday
        ((CheckBoxItem) days.findViewById(R.id.chkSat)).getCheckBox().performClick();
        days.findViewById(R.id.buttonOk).performClick();
        time.setHour(7);
        time.setMinute(45);
        // Leaving the editor saves the new time, 07:45.
        click(R.id.imageBack);
        assertEquals("07:45\nMonday to Friday\n\n08:30\nEvery day\n\n09:00\nOnly ring once\n\n", Host.texts(list(R.id.listAlarmClock)));
        assertTrue(DAProtocol.buildUserInfo(main).contains("7E072D")); // what Sync sends: Monday to Saturday (126) at 07:45
        list(R.id.listAlarmClock).getChildAt(1).findViewById(R.id.checkBox).performClick(); // "Every day" switched on
        back();
        open(R.id.itemAlarmClockSetting);
        String on = "";
        // After leaving and reopening the screen, only the second alarm is on, so the switch was
        // saved.
        for (int i = 0; i < 3; i++) on += ((CheckBox) list(R.id.listAlarmClock).getChildAt(i).findViewById(R.id.checkBox)).isChecked() ? 1 : 0;
        assertEquals("010", on);
        assertTrue(DAProtocol.buildUserInfo(main).contains("7E072DFF081E")); // bit 7 of repeat: on
    }

    @Test
    public void smartAlertsListAppsWithTogglesAndTheNoticeFollowsNotificationAccess() throws Exception {
        open(R.id.itemSmartAlertSetting);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The screen opens with a prompt about notification access; cancelling it leaves the
        // notice reading closed.
        assertEquals(main.getString(R.string.remindme_tip), ((TextView) prompt.findViewById(R.id.textMsg)).getText().toString());
        prompt.findViewById(R.id.buttonCancel).performClick();
        assertEquals(main.getString(R.string.notice_close), ((TextView) main.findViewById(R.id.txtNotice)).getText().toString());
        ListView list = list(R.id.lst_remind_me_app);
        // Eight apps are listed, SMS first and with an icon bitmap.
        assertEquals(8, list.getCount());
        View sms = list.getChildAt(0);
        assertEquals("SMS", ((TextView) sms.findViewById(R.id.txtName)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) sms.findViewById(R.id.ivIcon)).getDrawable()).getBitmap());
        sms.findViewById(R.id.ckbAlert).performClick();
        // The first app's toggle is stored as isAlert 1.
        assertEquals(1, new RemindMeDao(main, RemindMe.class).queryAllExceptLose().get(0).getIsAlert());
        click(R.id.noticeLayout);
        // Tapping the notice opens the system's notification-listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        back();
        // Writes the secure setting the way a granted listener appears, so that reopening the
        // screen shows the notice as opened.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/" + NotificationMonitorService.class.getName());
        open(R.id.itemSmartAlertSetting);
        assertEquals(main.getString(R.string.notice_opened), ((TextView) main.findViewById(R.id.txtNotice)).getText().toString());
    }

    @Test
    public void sosMailsAddedThroughTheDialogRefusedWithTipsDeletedAndKeptAcrossRestarts() throws Exception {
        open(R.id.itemSosSetting);
        // mails and expected are parallel: empty is asked for, "a@b" is refused with a tip, a
        // repeat is refused as added, and a fourth address is refused as over the limit.
        String[] mails = {"", "a@b", "a@b.com", "a@b.com", "b@b.com", "c@b.com", "d@b.com"};
        int[] expected = {R.string.mail_receive, R.string.mail_tips, R.string.mail_add_succ, R.string.mail_added,
                R.string.mail_add_succ, R.string.mail_add_succ, R.string.sos_tip_more};
        for (int i = 0; i < mails.length; i++) {
            click(R.id.imageAdd);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.edit_mail)).setText(mails[i]);
            d.findViewById(R.id.buttonOk).performClick();
            assertEquals(main.getString(expected[i]), ShadowToast.getTextOfLatestToast());
        }
        list(R.id.listMailPhone).getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals("b@b.com\nc@b.com\n", Host.texts(list(R.id.listMailPhone)));
        // Both addresses are still there after a restart, on screen and as 2 rows in the database.
        restart();
        open(R.id.itemSosSetting);
        assertEquals("b@b.com\nc@b.com\n", Host.texts(list(R.id.listMailPhone)));
        assertEquals(2, new MailDao(main, Mail.class).queryForAll().size());
    }

    @Test
    public void sosPhonesAskContactsPermissionPickAContactStoreAtMostThreeAndDelete() throws Exception {
        // Registers Contacts under the contacts authority, so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The phone SOS screen is shown directly, because the drawer's SOS item opens the mail
        // screen.
        main.showFragment(new FragmentSettingSos(), "FragmentSettingSos");
        ShadowLooper.idleMainLooper();
        click(R.id.imageAdd);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent; // the system's permission dialog
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(main.getApplication()).grantPermissions(asked);
        // A zeroed int array reports every asked permission as granted (PERMISSION_GRANTED is 0).
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
        // Four contacts are picked; the fourth is refused with sos_tip_more, so at most three are
        // stored.
        for (int id = 1; id <= 4; id++) {
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
            // After the grant, each tap opens the picker with no new permission request.
            if (id < 4) click(R.id.imageAdd); // permission held now: the picker opens at once
        }
        assertEquals(main.getString(R.string.sos_tip_more), ShadowToast.getTextOfLatestToast());
        assertEquals("Contact 1\n555-01\nContact 2\n555-02\nContact 3\n555-03\n", Host.texts(list(R.id.listSosPhone)));
        // Deleting the middle row leaves contacts 1 and 3, in the database and in the list.
        list(R.id.listSosPhone).getChildAt(1).findViewById(R.id.btnDelete).performClick();
        List<SosPhone> left = new SosPhoneDao(main, SosPhone.class).queryForAll();
        assertEquals("Contact 1 Contact 3", left.get(0).getName() + " " + left.get(1).getName());
        assertEquals(2, list(R.id.listSosPhone).getCount());
    }

    @Test
    public void aboutShowsAppAndFirmwareVersionsAndHelpAndPrivacyTexts() throws Exception {
        // The firmware version is saved before the screen opens, so that About reads it.
        SPUtil.getInstance(main).saveStringValue("fwver", "V2.05");
        open(R.id.itemAboutUsSetting);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        assertEquals(version + "|V2.05", desc(R.id.itemAppVersion) + "|" + desc(R.id.itemFireVersion));
        click(R.id.itemHelpSetting);
        // Help and privacy texts come from HTML strings, so they are compared as rendered plain
        // text.
        assertEquals(Html.fromHtml(main.getString(R.string.help_content)).toString(), ((TextView) main.findViewById(R.id.textView)).getText().toString());
        back();
        click(R.id.textPrivacy);
        assertEquals(Html.fromHtml(main.getString(R.string.privacy_msg)).toString(), ((TextView) main.findViewById(R.id.textView)).getText().toString());
    }

    /** The phone's contacts: contact n is "Contact n" with number 555-0n. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries take the contact id from after '=' in the selection (a selection
            // ending "=2" gives "555-02"); any other query takes it from the URI's last segment.
            boolean phone = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            String id = phone ? selection.substring(selection.indexOf('=') + 1) : uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(phone ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER} : projection);
            // A contact row is three values in the order of the projection the caller passes.
            c.addRow(phone ? new Object[]{"555-0" + id} : new Object[]{id, "Contact " + id, 1});
            return c;
        }

        /**
         * Returns true so that the provider is usable; the write methods below change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Fragment top() {
        // Whatever fragment currently fills the content frame.
        return main.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling lets fragment changes and dialogs settle before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    private void open(int item) {
        click(R.id.imageSetting);
        click(item);
    }

    private void back() {
        // Pops synchronously, so no looper idle is needed afterwards.
        main.getFragmentManager().popBackStackImmediate();
    }

    /** Taps the item (none for 0), sets the pickers of the dialog it opens (id, value pairs) and taps OK. */
    private void answer(int item, int... pickers) {
        if (item != 0) click(item);
        Dialog d = ShadowDialog.getLatestDialog();
        // The pickers come in id, value pairs, for example numberPickerHour, 23,
        // numberPickerMinute, 2.
        for (int i = 0; i < pickers.length; i += 2) ((NumberPicker) d.findViewById(pickers[i])).setValue(pickers[i + 1]);
        d.findViewById(R.id.buttonOk).performClick();
    }

    /** Taps Sync and waits for the dialog to show the result: at once, or after the screen's timeout (a Timer). */
    private void sync(Watch watch, int result, long timeout) throws Exception {
        // Cleared so that awaitFrame sees only this sync's frame.
        watch.received().clear();
        long start = System.currentTimeMillis();
        click(R.id.buttonSync);
        // The sent frame is checked only in the success case, where the watch answers.
        if (timeout == 0) assertEquals(DAProtocol.buildUserInfo(main), watch.awaitFrame("A6"));
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textHint);
        // Polls until the expected text shows, for up to timeout + 3 s (11 s when timeout is
        // 8000).
        while (!hint.getText().toString().equals(main.getString(result)) && System.currentTimeMillis() < start + timeout + 3000) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(main.getString(result), hint.getText().toString());
        // A failure shown before the screen's timeout is rejected too.
        assertTrue(System.currentTimeMillis() - start >= timeout);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
    }

    private String desc(int item) throws Exception {
        // desc is the private TextView in which each settings item shows its value.
        return ((TextView) Host.field(main.findViewById(item), "desc")).getText().toString();
    }

    private String descs() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.itemGender, R.id.itemHeight, R.id.itemWeight, R.id.itemStride, R.id.itemUnit, R.id.itemStart, R.id.itemEnd}) {
            // Joins the seven values with "|", in the on-screen order.
            sb.append(sb.length() == 0 ? "" : "|").append(desc(id));
        }
        return sb.toString();
    }

    /** The list laid out on a 480 x 800 screen, so its rows exist as a user sees them. */
    private ListView list(int id) {
        // Lists create row views only once laid out, so without this getChildAt would find no
        // rows.
        View v = main.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return (ListView) main.findViewById(id);
    }

    private User user() throws Exception {
        // The profile is read as the user with id 1.
        return new UserDao(main, User.class).queryById(1);
    }
}

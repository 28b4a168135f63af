/*
 * Runs the SOS path end to end under Robolectric. Before each test a local mail server is started,
 * its URL is saved as server_url, two mail contacts are seeded, the app is launched and the watch
 * is paired. The sos helper sends the watch's SOS frame and then feeds a GPS location and,
 * optionally, a Geocoder answer. Results are read from the server's outbox directory and from the
 * shadow toasts and notifications.
 */
package com.garravex.smartble.uwatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.garravex.smartble.common.dao.impl.MailDao;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.server.UWatchServer;
import com.garravex.smartble.uwatch.utils.AMapUtils;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.watch.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SOS from the watch: fix, address and one mail to the stored contacts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Watch watch = new Watch("UWatch-A", "C0:00:00:00:00:01");
    private UWatchServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The outbox lives in the per-test temporary folder, so each test starts with an empty
        // outbox and the mail counts hold.
        server = new UWatchServer(dir.getRoot());
        SPUtil.getInstance(app).saveStringValue("server_url", server.url());
        // Contacts are stored before Host.start, so the app finds both at launch; the To line
        // lists them in this order.
        new MailDao(app, Mail.class).getDao().create(new Mail("a@b.com"));
        new MailDao(app, Mail.class).getDao().create(new Mail("c@d.com"));
        main = Host.start();
        watch.pair(main);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The watch's SOS frame, then a fix at (lat, lon) with the Geocoder answering address (none if null: Robolectric's Geocoder finds nothing). */
    private void sos(String address) throws Exception {
        if (address != null) { // the app's one location client asks its own Geocoder
            Address a = new Address(Locale.US);
            a.setAddressLine(0, address);
            // Reaches through two private fields to the Geocoder owned by the location client, so
            // that instance answers with the single address.
            shadowOf((Geocoder) Host.field(Host.field(AMapUtils.getInstance(app), "locationClient"), "geocoder")).setFromLocation(Collections.singletonList(a));
        }
        watch.send("99010202");
        // Lets the main looper handle the SOS frame before the location is simulated;
        // simulateLocation notifies only listeners registered by then.
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.543096);
        fix.setLongitude(114.057865);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** Whether a notice reading text is posted within waitMs (xUtils answers from its own threads). */
    private boolean noticed(String text, long waitMs) {
        // Checks at least once even when waitMs is 0, then parks 10 ms (10,000,000 ns) between
        // passes until the deadline; each pass idles the main looper so replies posted from other
        // threads are handled.
        for (long end = System.currentTimeMillis() + waitMs; ; LockSupport.parkNanos(10000000)) {
            ShadowLooper.idleMainLooper();
            for (Notification n : shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications())
                if (text.equals(shadowOf(n).getContentText().toString())) return true;
            if (System.currentTimeMillis() > end) return false;
        }
    }

    @Test
    public void sosMailsTheAddressAndFixToAllContactsOnce() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            sos("1 Main St, Springfield");
        } finally {
            // Restored before the waits and assertions so later tests get the default locale back;
            // under the comma locale the mail must still carry the coordinates with dots.
            Locale.setDefault(locale);
        }
        assertTrue(noticed(main.getString(R.string.sos_tip_sent), 10000));
        String[] mails = server.outbox.list();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(server.outbox.toPath().resolve(mails[0])), "UTF-8");
        // Both contacts are joined in one To line, each followed by a comma.
        assertTrue(mail, mail.startsWith("To: a@b.com,c@d.com,\nSubject: UWatch\n"));
        assertTrue(mail, mail.contains("1 Main St, Springfield\n22.543096,114.057865"));
    }

    @Test
    public void withoutAnAddressTheFailureShowsAndNothingIsMailed() throws Exception {
        sos(null);
        String fail = main.getString(R.string.sos_tip_sent_fail);
        // A wait of 0 makes a single check after one idle, so the failure notice must already be
        // posted when sos returns.
        assertTrue(noticed(fail, 0));
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.outbox.list().length);
    }

    @Test
    public void withoutNetworkTheNotConnectedToastShows() {
        // With no active network, the SOS frame ends in the not-connected toast; no location is
        // simulated.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        watch.send("99010202");
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
    }
}

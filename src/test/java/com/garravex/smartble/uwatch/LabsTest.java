/*
 * Exercises the Labs screens from a started app: setUp enables GPS on Robolectric's
 * LocationManager, starts the app through Host and opens Labs from the home drawer. Sessions are
 * fed by fix(), which posts a Location through the shadow LocationManager, and by startSession()
 * and endSession(), which do the host's half of binding and unbinding LocationService. The service
 * and the intent it was bound with stay in fields between those two helpers. Records and maps are
 * tested on rows that store() and detail() write straight to the database, and the assertions
 * recompute those rows' latitudes, ids and times. click() idles the main looper, so fragment
 * changes and posted work are done before the next assertion.
 */
package com.garravex.smartble.uwatch;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.garravex.smartble.common.dao.impl.SportDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.Sport;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.labs.FragmentLabs;
import com.garravex.smartble.uwatch.labs.FragmentSportMain;
import com.garravex.smartble.uwatch.labs.FragmentSportMapCycling;
import com.garravex.smartble.uwatch.labs.FragmentSportMapRun;
import com.garravex.smartble.uwatch.labs.FragmentSportRecord;
import com.garravex.smartble.uwatch.labs.offlinemap.FragmentOfflineMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Labs (home drawer → Labs): run and cycling sessions fed by LocationManager fixes, their records and maps, offline maps. */
@RunWith(RobolectricTestRunner.class)
public class LabsTest {
    /**
     * Every fix and stored row is timed as an offset from this fixed instant, so loctime checks
     * such as T0 + 1000 are exact.
     */
    private static final long T0 = 1700000000000L;
    private App app;
    private MainActivity main;
    private LocationManager lm;
    private LocationService service;
    /**
     * The intent Start sent, kept so that endSession() can pass it to onUnbind.
     */
    private Intent bound;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on before the app starts, so the sessions have a provider from the
        // beginning.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = Host.start();
        // The drawer is opened first, because the Labs item is reached through it.
        main.findViewById(R.id.imageSetting).performClick();
        click(R.id.itemLabSetting);
    }

    @Test
    public void runSessionCountsDownTimesPausesAndEndOpensItsMapWithTheGpsFixes() throws Exception {
        click(R.id.itemRun);
        startSession();
        // While the countdown runs, the main layout stays hidden; 4 s of looper time later it is
        // back.
        assertEquals(View.GONE, main.findViewById(R.id.layoutMain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textCountDown).getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMain).getVisibility());
        // Two fixes 1 s apart, both given while the session runs, so both must be stored.
        fix(22.5, T0);
        fix(22.501, T0 + 1000);
        // The first tap pauses the session and relabels the button 继续 (continue); the second tap
        // resumes it and restores 暂停 (pause).
        click(R.id.btnStart);
        assertEquals("继续", text(R.id.btnStart));
        click(R.id.btnStart);
        assertEquals("暂停", text(R.id.btnStart));
        // The use-time clock follows wall time, so the loop sleeps for real, up to 10 s, until the
        // clock leaves 00:00:00.
        for (long end = System.currentTimeMillis() + 10000; text(R.id.txtUseTime).equals("00:00:00") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text(R.id.txtUseTime).matches("00:00:0[1-9]"));
        // The session id is read before End, and End must open the run map for that same id.
        int id = endSession();
        assertEquals(id, shown(FragmentSportMapRun.class).getArguments().getInt("sportId"));
        List<SportDetail> details = new SportDetailDao(app, SportDetail.class).queryBySportId(id);
        assertEquals(2, details.size());
        assertEquals(T0 + 1000, details.get(1).getLoctime());
        // Fixes from LocationManager are expected to be stored with provider 2.
        assertEquals(2, details.get(1).getProvider());
        assertEquals(1, new SportDetailDao(app, SportDetail.class).querySportCount(LocationService.SPORT_TYPE_RUN).size());
        // Back from the map; a second session's countdown must run down to "0" again rather than
        // keep the first one's state.
        click(R.id.imageBack);
        startSession();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("0", text(R.id.textCountDown));
        endSession();
    }

    /** Guards against: the row count taken as the id, the type never bound, AMap fixes without time, accuracy as bearing, Labs reopening after End;
     *  back during the ride shows it again, and End stops AMap though Records set GPS meanwhile. */
    @Test
    public void cyclingSessionOverAMapKeepsItsIdTypeTimesAndBearingsAndEndLeavesLabsFree() throws Exception {
        // One run session already exists, so the cycling session started below must get id 2.
        new SportDao(app, Sport.class).create(new Sport("2023-11-14 06:00:00", "2023-11-14 07:00:00", 3600, LocationService.SPORT_TYPE_RUN));
        click(R.id.itemCycling);
        // Chooses AMap as the location source for this ride.
        click(R.id.radio_amap);
        startSession();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fix(22.5, T0);
        // Records is opened in the middle of the ride; two taps on back must return to the ride
        // still running.
        click(R.id.imageAdd);
        click(R.id.imageBack);
        click(R.id.imageBack);
        assertEquals(main.getString(R.string.labs_cycling), text(R.id.textTitle));
        assertEquals("暂停", text(R.id.btnStart));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnEnd).getVisibility());
        // A fix after coming back is still recorded, which makes the two stored details asserted
        // below.
        fix(22.501, T0 + 1000);
        click(R.id.btnStart);
        assertEquals("继续", text(R.id.btnStart));
        int id = endSession();
        // End must leave no FragmentSportMain connection bound.
        assertEquals(0, sportConnections());
        // A fix after End; the count of 2 below shows that it was not stored.
        fix(22.502, T0 + 2000);
        assertEquals(2, id);
        assertEquals(LocationService.SPORT_TYPE_CYCLING, Host.field(new SportDao(app, Sport.class).querySportById(2), "type"));
        assertEquals(2, new SportDetailDao(app, SportDetail.class).querySportCount(LocationService.SPORT_TYPE_CYCLING).get(0).getSportId());
        List<SportDetail> details = new SportDetailDao(app, SportDetail.class).queryBySportId(2);
        assertEquals(2, details.size());
        // The first detail, taken over AMap, is expected to be stored with provider 1.
        assertEquals(1, details.get(0).getProvider());
        assertEquals(T0 + 1000, details.get(1).getLoctime());
        FragmentSportMapCycling map = shown(FragmentSportMapCycling.class);
        assertEquals(2, ((List<?>) Host.field(map, "mTraceList")).size());
        // The stored bearing must be the 90 set in fix(), not its accuracy of 5.
        assertEquals(90f, Host.field(((List<?>) Host.field(map, "mTraceList")).get(1), "bearing"));
        // Back from the map goes to the sport screen, and back again to Labs, which shows End
        // closed the session.
        click(R.id.imageBack);
        shown(FragmentSportMain.class);
        click(R.id.imageBack);
        shown(FragmentLabs.class);
    }

    @Test
    public void recordsListTheSessionsOfTheTypeAndATapOpensThatSessionsMap() throws Exception {
        // Sessions 1 and 3 are runs and session 2 is a ride, so the run records list holds 2 rows,
        // dated by detail() as the 11th and the 13th.
        store(1, LocationService.SPORT_TYPE_RUN, 3);
        store(2, LocationService.SPORT_TYPE_CYCLING, 3);
        store(3, LocationService.SPORT_TYPE_RUN, 3);
        click(R.id.itemRun);
        click(R.id.imageAdd);
        ListView list = (ListView) main.findViewById(R.id.list_sport);
        assertEquals(2, list.getCount());
        assertEquals("2023-11-11 08:00:00\n2023-11-13 08:00:00\n", Host.texts(list));
        // Row 1 is the second run, which is session 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(3, shown(FragmentSportMapRun.class).getArguments().getInt("sportId"));
    }

    @Test
    public void runMapDrawsTheTrackPlaysItBackWithTheDistanceLeftAndBackReturns() throws Exception {
        // Twelve fixes, so the last latitude is 22.5 + 11 × 0.001 = 22.511.
        store(1, LocationService.SPORT_TYPE_RUN, 12);
        click(R.id.itemRun);
        click(R.id.imageAdd);
        ListView list = (ListView) main.findViewById(R.id.list_sport);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        Object map = Host.field(shown(FragmentSportMapRun.class), "mAMap");
        List<LatLng> track = ((List<Polyline>) Host.field(map, "polylines")).get(0).getPoints();
        assertEquals(12, track.size());
        assertEquals(22.511, track.get(11).latitude, 1e-9);
        // The camera's second point is the track's end, so the first view covers the whole track.
        assertEquals(22.511, ((List<LatLng>) Host.field(Host.field(map, "camera"), "points")).get(1).latitude, 1e-9);
        // Starting playback leaves the camera where it was.
        click(R.id.iv_playback);
        assertEquals(22.511, ((List<LatLng>) Host.field(Host.field(map, "camera"), "points")).get(1).latitude, 1e-9);
        // The track is 11 steps of about 111 m, some 1.2 km, so 550 to 680 m left after 2.5 s is
        // roughly halfway.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        TextView title = (TextView) Host.field(shown(FragmentSportMapRun.class), "title");
        // Keeps only the digits of the title, dropping the words and the unit.
        int left = Integer.parseInt(title.getText().toString().replaceAll("\\D", ""));
        assertTrue(left > 550 && left < 680);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 5.5 s in all, nothing is left and the marker stands at the last fix, 22.511.
        assertEquals("距离终点还有： 0米", title.getText().toString());
        assertEquals(22.511, ((List<Marker>) Host.field(map, "markers")).get(0).getPosition().latitude, 1e-9);
        click(R.id.imageAdd);
        shown(FragmentSportRecord.class);
        click(R.id.imageBack);
        // Playback is started again and the map is left while it runs; 5 s later Records must
        // still be shown, so playback does not bring the map back.
        click(R.id.iv_playback);
        click(R.id.imageBack);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shown(FragmentSportRecord.class);
    }

    @Test
    public void cyclingMapShowsTheRoadMatchedTraceWithItsDistanceAndWaitTime() throws Exception {
        store(1, LocationService.SPORT_TYPE_CYCLING, 11);
        // A twelfth fix at the eleventh fix's latitude, 22.5 + 10 × 0.001, but 120 s after it at
        // T0 + 200000, gives 2.0 minutes of wait; the ten 111 m steps give 1.1 km.
        detail(1, LocationService.SPORT_TYPE_CYCLING, 22.51, T0 + 320000);
        click(R.id.itemCycling);
        click(R.id.imageAdd);
        ListView list = (ListView) main.findViewById(R.id.list_sport);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        Object map = Host.field(shown(FragmentSportMapCycling.class), "mAMap");
        assertEquals(12, ((List<Polyline>) Host.field(map, "polylines")).get(0).getPoints().size());
        assertEquals("距离：1.1 KM", text(R.id.show_all_dis));
        assertEquals("停留时间：2.0 分钟", text(R.id.show_low_speed));
        // Records from the cycling map lists only this one ride.
        click(R.id.imageAdd);
        assertEquals(main.getString(R.string.labs_cycling), text(R.id.textTitle));
        assertEquals(1, ((ListView) main.findViewById(R.id.list_sport)).getCount());
    }

    @Test
    public void offlineMapListsTheCitiesAndATapDownloadsOneWithItsProgressInItsRow() throws Exception {
        click(R.id.itemOfflineMap);
        shown(FragmentOfflineMap.class);
        assertEquals(main.getString(R.string.labs_offline_map), text(R.id.textTitle));
        ListView list = (ListView) main.findViewById(R.id.listCity);
        // Eight cities, with Beijing first at 12 MB.
        assertEquals(8, list.getCount());
        assertTrue(Host.texts(list.getChildAt(0)).startsWith("Beijing\n12 MB"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // The tap starts the download at once at 10%; it reaches 60% after 1 s and is done after 2
        // s, leaving a file under offlinemap.
        assertEquals("Beijing\nDownloading 10%\n", Host.texts(list.getChildAt(0)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(60, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progressCity)).getProgress());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Beijing\nDownloaded\n", Host.texts(list.getChildAt(0)));
        assertTrue(new File(app.getFilesDir(), "offlinemap/Beijing").exists());
        click(R.id.imageBack);
        shown(FragmentLabs.class);
    }

    /** Clicks Start and does the host's part of the bind it sends: LocationService created, then bound with that intent. */
    private void startSession() throws Exception {
        // The test creates the service itself and registers its private binder for exactly the
        // intent Start uses.
        service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class), (IBinder) Host.field(service, "myBinder"));
        // Cleared so that the next started service read below is the one Start sends.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.btnStart).performClick();
        // The intent Start passes to startService, which is given to onBind as the bind intent.
        bound = shadowOf(app).getNextStartedService();
        service.onBind(bound);
    }

    /** Clicks End, then unbinds the service as the host does once its last client left, if it did; returns the session's id. */
    private int endSession() {
        // Read before End is tapped.
        int id = service.getSportId();
        click(R.id.btnEnd);
        // End must unbind at least one connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
        // As the host would, the test unbinds the service only when no FragmentSportMain
        // connection is left.
        if (sportConnections() == 0) {
            service.onUnbind(bound);
        }
        return id;
    }

    private int sportConnections() {
        int n = 0;
        for (Object c : shadowOf(app).getBoundServiceConnections()) {
            // The prefix also matches FragmentSportMain's inner and anonymous classes, whose names
            // extend its own.
            n += c.getClass().getName().startsWith(FragmentSportMain.class.getName()) ? 1 : 0;
        }
        return n;
    }

    private void fix(double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(114.0);
        l.setTime(time);
        // Elapsed time is taken from the same ms value, so both clocks agree on each fix.
        l.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(time));
        // The bearing of 90 and the accuracy of 5 differ, so a test can tell which one was stored.
        l.setBearing(90);
        l.setAccuracy(5);
        shadowOf(lm).simulateLocation(l);
        // Delivers the location to the app's listeners before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Stores n fixes of a session, 0.001° (111 m) north and 20 s apart from T0. */
    private void store(int sportId, int type, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // For i = 2, for example, this stores latitude 22.502 at T0 + 40000.
            detail(sportId, type, 22.5 + i * 0.001, T0 + i * 20000L);
        }
    }

    private void detail(int sportId, int type, double lat, long time) throws Exception {
        SportDetail d = new SportDetail();
        d.setSportId(sportId);
        d.setType(type);
        d.setProvider(2);
        d.setLat(lat);
        d.setLon(114.0);
        d.setLoctime(time);
        // For sport id 3 this gives "2023-11-13 08:00:00", the text the Records list shows.
        d.setSystime("2023-11-1" + sportId + " 08:00:00");
        new SportDetailDao(app, SportDetail.class).create(d);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> c) {
        Fragment f = main.getFragmentManager().findFragmentById(R.id.fl_content);
        // On a mismatch, the failure message names the fragment that is actually shown.
        assertTrue(String.valueOf(f), c.isInstance(f));
        return c.cast(f);
    }
}

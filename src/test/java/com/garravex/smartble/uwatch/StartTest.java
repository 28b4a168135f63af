/*
 * Checks the app's first screens under Robolectric. Host.start must land on FragmentHome with the
 * seeded step goal of 10000 and the not-connected state. SplashActivity must start the next screen
 * only after its 2-second wait has run while it is shown: never if it was stopped in the meantime,
 * and exactly once after coming back or after only a pause.
 */
package com.garravex.smartble.uwatch;

import android.widget.TextView;

import com.garravex.smartble.uwatch.fragment.home.FragmentHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensHomeWithTheSeededGoalAndNotConnected() throws Exception {
        MainActivity main = Host.start();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof FragmentHome);
        String goal = main.getString(R.string.sports_target, "10000");
        assertEquals(main.getString(R.string.state_not_connect), ((TextView) main.findViewById(R.id.textState)).getText().toString());
        // Read by reflection from the arc view's targetText field; it must equal sports_target
        // formatted with 10000.
        assertEquals(goal, Host.field(main.findViewById(R.id.arc_progress), "targetText"));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop(); // left within the 2 s: nothing opens
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The 2 s passed while the splash was stopped, and no start intent was recorded.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().start().resume(); // back: MainActivity opens once
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // getNextStartedActivity consumes the intent it returns, so a second null proves there was
        // a single launch and not one per resume.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<SplashActivity> covered = Robolectric.buildActivity(SplashActivity.class).setup();
        covered.pause().resume(); // a dialog-styled screen came and went over it: still one launch
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(covered.get()).getNextStartedActivity());
        assertNull(shadowOf(covered.get()).getNextStartedActivity());
    }
}

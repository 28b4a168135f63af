package com.garravex.smartble.uwatch;

import android.widget.TextView;

import com.garravex.smartble.uwatch.fragment.home.FragmentHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensHomeWithTheSeededGoalAndNotConnected() throws Exception {
        MainActivity main = Host.start();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof FragmentHome);
        String goal = main.getString(R.string.sports_target, "10000");
        assertEquals(main.getString(R.string.state_not_connect), ((TextView) main.findViewById(R.id.textState)).getText().toString());
        assertEquals(goal, Host.field(main.findViewById(R.id.arc_progress), "targetText"));
    }
}

package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: follows the drawer and describes the
 * action bar's home action as the next drawer action (open or close).
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final int openRes, closeRes;
    private boolean open;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        // Ignores drawerLayout and toolbar; the real toggle draws the drawer icon.
        this.activity = activity;
        this.openRes = openRes;
        this.closeRes = closeRes;
    }

    public void syncState() {
        ActionBar bar = activity.getActionBar();
        if (bar != null) bar.setHomeActionContentDescription(open ? closeRes : openRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        open = true;
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        open = false;
        syncState();
    }
}

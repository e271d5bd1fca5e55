/*
 * Declares a drawer toggle: it gets DrawerLayout drawer callbacks and also syncs state, handles
 * configuration changes, handles menu selections and releases itself.
 */
package com.zenvidex.starme.DrawerAnimation;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

public interface DrawerToggle extends DrawerLayout.DrawerListener {

    void syncState();

    void onConfigurationChanged(Configuration newConfig);

    boolean onOptionsItemSelected(MenuItem item);

    void release();

}

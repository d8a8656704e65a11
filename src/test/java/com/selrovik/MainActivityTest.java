/*
 * Checks the main screen: the title and tabs after sign-in, switching to the completed tab, and
 * logging out. It also covers back handling with the bottom sheet and the return to sign-in when
 * no officer is stored.
 */
package com.selrovik;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;

import com.selrovik.fragments.CompletedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheOfficersTabsAndLogsOut() {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabs);

        assertEquals("Amina Wanjiru", main.getSupportActionBar().getTitle());
        assertNotNull(assignments(main));
        // No assignments have been requested yet, so the first tab counts zero.
        assertEquals("Assignments (0)", tabs.getTabAt(0).getText().toString());

        tabs.getTabAt(1).select();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompletedFragment);

        SwitchCompat online = main.findViewById(R.id.switchOnline);
        online.setChecked(true);
        // The Online switch writes tracking_on to the default preferences. The later read after
        // log out uses true as its default, so it passes only if false was actually stored.
        assertTrue(prefs().getBoolean(main.getString(R.string.tracking_on), false));

        shadowOf(main).clickMenuItem(R.id.action_log_out);
        assertNull(dBhandler.getFieldOfficer());
        assertFalse(prefs().getBoolean(main.getString(R.string.tracking_on), true));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backCollapsesTheBottomSheetFirst() {
        MainActivity main = openMain();
        BottomSheetBehavior sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_layout));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The sheet changes state through the main looper, so each change is awaited.
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);

        // The first back press only collapses the expanded sheet. The second, with the sheet
        // already collapsed, finishes the activity.
        main.onBackPressed();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAnOfficerItReturnsToSignIn() {
        // Built without signing in, so the database holds no officer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

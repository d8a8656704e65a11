/*
 * Shows the signed-in officer's work and controls location tracking. onCreate reloads the officer
 * from DBhandler and sends the user to LoginActivity when none is stored. Otherwise it titles the
 * action bar with the officer's name and builds two tabs, and each tab selection swaps in a fresh
 * fragment. Fragments report back through onFragmentInteraction with a sender tag. This activity
 * turns tracking on or off only by writing the tracking_on preference, except that a granted
 * permission is announced by a broadcast limited to this package.
 */
package com.selrovik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.selrovik.data.DBhandler;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.fragments.AssignmentsFragment;
import com.selrovik.fragments.CompletedFragment;

import javax.inject.Inject;

import retrofit2.Retrofit;

/**
 * The main screen: the Assignments and Completed tabs for the stored officer, the Online switch
 * that turns tracking on and off, and log out.
 */
public class MainActivity extends AppCompatActivity implements AssignmentsFragment.OnFragmentInteractionListener {

    /**
     * onFragmentInteraction matches senders against these tags with equals, so a fragment must
     * pass exactly these strings for its message to be used.
     */
    private final String pendingAssignmentsTag = "pendingAssignments";
    private final String officerDetailsUpdateTag = "officerDetailsUpdate";

    @Inject DBhandler dBhandler;
    @Inject SharedPreferences sharedPreferences;
    @Inject Retrofit retrofit;

    /**
     * Replaced when officer-details updates arrive and handed to each new fragment on tab
     * selection, so fragments created later get the newest copy.
     */
    private FieldOfficer fieldOfficer;
    private TabLayout tabLayout;
    private SwitchCompat switchOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) getApplication()).getAppComponent().inject(this);

        fieldOfficer = dBhandler.getFieldOfficer();
        // With no stored officer the activity leaves at once; the return skips the layout, so
        // nothing reads a null officer.
        if (fieldOfficer == null) {
            openLoginActivity();
            return;
        }

        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle(fieldOfficer.name);

        tabLayout = findViewById(R.id.tabs);
        // The listener is attached before the tabs are added because adding the first tab to an
        // empty TabLayout selects it, which fires onTabSelected and loads the Assignments
        // fragment; in the other order the container would start empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab gets a new fragment, so the Completed list is read afresh when shown.
                Fragment fragment = tab.getPosition() == 0
                        ? AssignmentsFragment.newInstance(fieldOfficer)
                        : CompletedFragment.newInstance(fieldOfficer);
                // replace removes whatever fragment was in the container, so only the selected
                // tab's fragment exists at a time.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.assignments));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.completed));
    }

    @Override
    public void onFragmentInteraction(String sender, Object message) {
        if (pendingAssignmentsTag.equals(sender)) {
            // The message must be an Integer; a count of 3, for example, turns the first tab's
            // label into the assignments string followed by " (3)".
            tabLayout.getTabAt(0).setText(String.format("%s (%d)", getString(R.string.assignments), (Integer) message));
        } else if (officerDetailsUpdateTag.equals(sender) && message != null) {
            fieldOfficer = (FieldOfficer) message;
            getSupportActionBar().setTitle(fieldOfficer.name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // AssignmentsFragment listens to the preference and starts or stops tracking.
        switchOnline = (SwitchCompat) menu.findItem(R.id.action_online).getActionView();
        // The switch starts from the stored preference, false when never set, and its state is set
        // before the listener is attached, so restoring it does not write the preference again.
        switchOnline.setChecked(sharedPreferences.getBoolean(getString(R.string.tracking_on), false));
        switchOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTracking(isChecked);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removes the stored officer and writes tracking off before leaving; with the officer
        // gone, a later onCreate here goes straight to LoginActivity.
        if (item.getItemId() == R.id.action_log_out) {
            dBhandler.removeFieldOfficer();
            setTracking(false);
            openLoginActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array, which Android gives when the request is interrupted, is handled
        // like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // AssignmentsFragment starts the location service on this broadcast.
            sendBroadcast(new Intent(getString(R.string.broadcast_tracking_status))
                    .setPackage(getPackageName())
                    .putExtra(getString(R.string.tracking_on), true));
        } else {
            // On denial both the preference and the switch are reset; the switch is null if the
            // options menu was never created, and its listener just writes the same false again.
            setTracking(false);
            if (switchOnline != null) {
                switchOnline.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the Assignments fragment first; when its backPressed returns true the
        // event is consumed and the activity stays.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssignmentsFragment && ((AssignmentsFragment) fragment).backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void setTracking(boolean trackingOn) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so later
        // reads and preference listeners see the new state immediately.
        sharedPreferences.edit().putBoolean(getString(R.string.tracking_on), trackingOn).apply();
    }

    private void openLoginActivity() {
        // finish() drops this activity, so Back from the login screen does not reopen the main
        // screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}

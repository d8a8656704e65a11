/*
 * Drives the assignments tab end to end against the local ApiServer on port 18080. Each test signs
 * in through the base class helpers, taps Request assignments, then checks what reached the
 * database, the list, the map markers and the snackbar. Map markers carry their assignment id as
 * the tag, which marker looks up. pin reads back which drawable a row's locate button was built
 * from, so row selection and marker selection can be compared.
 */
package com.selrovik;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssignmentsFragmentTest extends AppTest {

    @Test
    public void requestedAssignmentsAreStoredListedAndMapped() {
        MainActivity main = openMain();
        GoogleMap map = map(main);
        requestAssignments(main);
        // Five assignments are stored but only four become markers, because one seeded meter has
        // no coordinates. Waiting on the markers lets the map side settle before the list and
        // title asserts run.
        await(() -> map.getMarkers().size() == 4);

        assertEquals(5, dBhandler.getAssignments().size());
        assertEquals(5, list(main).getAdapter().getItemCount());
        // The subtitle shows the bare count, while the first tab wraps the same count as
        // Assignments (n).
        assertEquals("5", ((TextView) main.findViewById(R.id.textViewMeterListSubTitle)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.textViewLastAssignmentRequest)).getText().toString()
                .startsWith("Last request: "));
        assertEquals("Assignments (5)",
                ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void noneARefusalAndNoNetworkEachShowTheirSnackbar() {
        // The server gives this second officer no assignments, so the first request ends in the
        // no-assignments snackbar rather than an error.
        MainActivity main = openMain("0733000222", "1003");
        requestAssignments(main);
        assertEquals("No assignments at this time. Please check again later.", snackbar(main));

        // Stopping the server turns the next request into a network failure rather than a refusal,
        // which selects the connection snackbar.
        server.stop();
        requestAssignments(main);
        assertEquals("Could not fetch assignments. Check your internet connection and try again.", snackbar(main));

        // The server is restarted on the same port so later calls from the app reach it again.
        server = ApiServer.start(18080);
        FieldOfficer officer = dBhandler.getFieldOfficer();
        // Group 9 breaks the account and group pairing the server expects for this officer. A
        // fresh MainActivity reads the updated record, so its request is refused with a message
        // naming both values.
        officer.group = 9;
        dBhandler.updateFieldOfficer(officer);
        MainActivity moved = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        requestAssignments(moved);
        assertEquals("Account 1003 and group 9 are not this field officer's", snackbar(moved));

        // A reply that comes after the tab was left has no screen to show on.
        View button = moved.findViewById(R.id.btnRequestAssignments);
        // The reply to this click arrives after the tab switch. The test passes as long as that
        // late reply is handled and the button comes back enabled.
        button.performClick();
        ((TabLayout) moved.findViewById(R.id.tabs)).getTabAt(1).select();
        moved.getSupportFragmentManager().executePendingTransactions();
        await(button::isEnabled);
    }

    @Test
    public void searchFiltersByMeterPrefixOrLocationInfo() {
        ActivityController<LoginActivity> login = signIn(PHONE, ACCOUNT);
        await(() -> login.get().isFinishing());
        // Only create and start run here, leaving resume for later, so a query can be typed before
        // the map and list exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity main = controller.get();
        SearchView searchView = main.findViewById(R.id.searchView);
        // Typed before the map is ready, when there is no list yet.
        searchView.setQuery("1425", false);
        controller.resume().visible();
        idle();
        requestAssignments(main);

        // Each query narrows the list to the count the seeded data gives it. The await polls
        // because filtering may finish after setQuery returns.
        searchView.setQuery("3719", false);
        await(() -> list(main).getAdapter().getItemCount() == 2);
        searchView.setQuery("GATE", false);
        await(() -> list(main).getAdapter().getItemCount() == 1);
        // Meter 103 has no coordinates: its row, reused from meter 101's, shows no pin.
        searchView.setQuery("142502", false);
        await(() -> list(main).getAdapter().getItemCount() == 1);
        // The extra idle lets the adapter bind the reused row before its pin visibility is read.
        idle();
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.btnLocateMeter).getVisibility());
        // 0101 is expected to match nothing, and the empty query brings all five rows back.
        searchView.setQuery("0101", false);
        await(() -> list(main).getAdapter().getItemCount() == 0);
        searchView.setQuery("", false);
        await(() -> list(main).getAdapter().getItemCount() == 5);
    }

    @Test
    public void locatingAMeterAndTappingTheMapSelectTheRowAndMarker() {
        MainActivity main = openMain();
        GoogleMap map = map(main);
        requestAssignments(main);
        await(() -> map.getMarkers().size() == 4);
        // Rows 0 and 1 hold meters 101 and 102, so these two markers pair with those rows.
        Marker marker101 = marker(map, 101), marker102 = marker(map, 102);

        // Tapping a marker selects its row (the second); tapping the map clears it.
        map.performMarkerClick(marker102);
        idle();
        // Only row 1 gets the accent pin; row 0 keeps the plain one.
        assertEquals(R.drawable.ic_pin_drop_accent, pin(main, 1));
        assertEquals(R.drawable.ic_pin_drop, pin(main, 0));
        // Tapping the map at marker 101's position is a map click, not a marker click, so it
        // clears the selection instead of selecting 101.
        map.performMapClick(marker101.getPosition());
        idle();
        assertEquals(R.drawable.ic_pin_drop, pin(main, 1));

        // Locate on row 0 selects that row, opens marker 101's info window and centres the camera
        // on it at zoom 17.
        row(main, 0).findViewById(R.id.btnLocateMeter).performClick();
        assertEquals(R.drawable.ic_pin_drop_accent, pin(main, 0));
        assertTrue(marker101.isInfoWindowShown());
        assertEquals(marker101.getPosition(), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
    }

    /**
     * Tags are Objects, so the id is boxed before the comparison. A missing marker fails the test
     * with the id in the message.
     */
    static Marker marker(GoogleMap map, int assignmentId) {
        for (Marker marker : map.getMarkers()) {
            if (Integer.valueOf(assignmentId).equals(marker.getTag())) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + assignmentId);
    }

    static int pin(MainActivity main, int position) {
        ImageButton pin = row(main, position).findViewById(R.id.btnLocateMeter);
        // Selection is compared by the resource id the drawable was created from, not by its
        // pixels.
        return shadowOf(pin.getDrawable()).getCreatedFromResId();
    }
}

/*
 * Exercises the dialog that completes a meter task. setUpOnline signs in, fetches assignments,
 * starts location tracking and feeds a fix. open taps a row and takes the latest AlertDialog,
 * while submit presses its positive button and waits for it to close. The tests check what the
 * local ApiServer received, which rows and markers remain, and what DBhandler keeps pending when
 * the server refuses or is down. The main and map fields are set by setUpOnline or by the test
 * itself and are read by the helpers.
 */
package com.selrovik;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.data.models.responses.AssignmentSubmissionWrapper;
import com.selrovik.retrofitapi.HttpRestService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeterTaskDialogTest extends AppTest {

    MainActivity main;
    GoogleMap map;

    /** Signs in, fetches the assignments and goes online with a location fix. */
    void setUpOnline() {
        main = openMain();
        map = map(main);
        requestAssignments(main);
        // Tracking starts only once all four markers exist, so the map already holds the fetched
        // assignments when a row is opened.
        await(() -> map.getMarkers().size() == 4);
        startTracking(main);
        // This fix is what a later submission carries as fieldOfficerLocation, checked through its
        // latitude -1.29.
        sendFix(-1.29, 36.82);
    }

    AlertDialog open(int position) {
        row(main, position).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void submit(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal is awaited because the submission reply comes from a network thread.
        await(() -> !dialog.isShowing());
        idle();
    }

    @Test
    public void anAcceptedSubmissionRemovesItsRowAndOnlyItsMarker() {
        setUpOnline();
        AlertDialog dialog = open(0);
        ((EditText) dialog.findViewById(R.id.editTextReading)).setText("4521");
        submit(dialog);

        // The server's first recorded submission is meter 101 with reading 4521 and the fix
        // latitude. Row 101 and only its marker are gone, and its completed record is marked
        // submitted with nothing left pending.
        JsonObject sent = server.submissions().get(0);
        assertEquals(101, sent.get("id").getAsInt());
        assertEquals(4521, sent.get("reading").getAsInt());
        assertEquals(-1.29, sent.getAsJsonObject("fieldOfficerLocation").get("lat").getAsDouble(), 1e-9);
        assertEquals(4, list(main).getAdapter().getItemCount());
        assertEquals(Arrays.asList(102, 104, 105), tags(map));
        assertTrue(dBhandler.getCompletedAssignments().get(0).submitted);
        assertTrue(dBhandler.getAssignmentsPendingSubmission().isEmpty());

        // Under a search, the first row shown is meter 104.
        SearchView searchView = main.findViewById(R.id.searchView);
        // Under 3719 two rows show with 104 first. Submitting it leaves one row and markers 102
        // and 105.
        searchView.setQuery("3719", false);
        await(() -> list(main).getAdapter().getItemCount() == 2);
        idle();
        dialog = open(0);
        ((CheckBox) dialog.findViewById(R.id.checkBoxConnect)).setChecked(true);
        submit(dialog);
        assertEquals(104, server.submissions().get(1).get("id").getAsInt());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(Arrays.asList(102, 105), tags(map));
        searchView.setQuery("", false);
        await(() -> list(main).getAdapter().getItemCount() == 3);
    }

    /**
     * Collects marker tags in map order so they can be compared with an expected list of ids.
     */
    static List<Object> tags(GoogleMap map) {
        List<Object> tags = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            tags.add(marker.getTag());
        }
        return tags;
    }

    @Test
    public void aRefusedOrOfflineSubmissionIsKeptPending() throws Exception {
        setUpOnline();
        // Another device has already submitted 102.
        new Retrofit.Builder().baseUrl(app.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(HttpRestService.class)
                .submitAssignments("Bearer ea63e08f9eaf773f03674790f58cce6b", 1001, 3, new AssignmentSubmissionWrapper(
                        Collections.singletonList(new AssignmentSubmission(0, 102, "14250102", 1, null, null))))
                .execute();

        // Row 1 is meter 102. Its refused submission, with reading 77 and the disconnect box
        // checked, is kept pending.
        AlertDialog dialog = open(1);
        ((EditText) dialog.findViewById(R.id.editTextReading)).setText("77");
        ((CheckBox) dialog.findViewById(R.id.checkBoxDisconnect)).setChecked(true);
        submit(dialog);

        server.stop();
        // With the server stopped, the row at position 2 fails offline and is kept as well. The
        // two pending entries stay in the order they were made, 102 then 104.
        dialog = open(2);
        ((CheckBox) dialog.findViewById(R.id.checkBoxConnect)).setChecked(true);
        submit(dialog);

        List<AssignmentSubmission> pending = dBhandler.getAssignmentsPendingSubmission();
        assertEquals(2, pending.size());
        assertEquals(102, pending.get(0).id);
        assertEquals(Integer.valueOf(77), pending.get(0).reading);
        assertEquals(104, pending.get(1).id);
        // Both failed tasks still leave the assignments list, which drops from five rows to three,
        // yet the first completed record stays unsubmitted.
        assertEquals(3, list(main).getAdapter().getItemCount());
        assertFalse(dBhandler.getCompletedAssignments().get(0).submitted);
    }

    @Test
    public void eachShownTaskIsCheckedInTurn() {
        main = openMain();
        startTracking(main);
        sendFix(-1.29, 36.82);
        // Assignment 300 has all four tasks and no coordinates. So the reading, connect,
        // disconnect and reconnect checks each fire in turn.
        assignments(main).performListClick(new Assignment(1, 300, "99990300", 1, "Prepaid", null, "",
                "2019-03-04 09:30:00", Arrays.asList("read", "connect", "disconnect", "reconnect"), false), 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.textViewError);
        // Without coordinates the meter is marked at the officer's location.
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxMap)).isChecked());

        // Each click stops at the first failing check, leaving the dialog open and sending
        // nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid reading", error.getText().toString());
        ((EditText) dialog.findViewById(R.id.editTextReading)).setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please confirm you have connected the meter", error.getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkBoxConnect)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please confirm you have disconnected the meter", error.getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkBoxDisconnect)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please confirm you have reconnected the meter", error.getText().toString());

        idle();
        assertTrue(dialog.isShowing());
        assertTrue(server.submissions().isEmpty());

        EditText reading = dialog.findViewById(R.id.editTextReading);
        // With every box ticked, an eleven-digit reading still fails the reading check.
        reading.setText("12345678901");
        ((CheckBox) dialog.findViewById(R.id.checkBoxReconnect)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid reading", error.getText().toString());

        // Meter 300 is neither the officer's nor stored here: refused, then not kept, the user
        // may try again; and so when offline.
        reading.setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server refuses meter 300. The dialog stays open and re-enables its positive button
        // with a retry message.
        await(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("Could not mark the assignment as complete. Please try again.", error.getText().toString());
        server.stop();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Offline, the wait is for the negative button to come back enabled before the connection
        // error is read.
        await(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertEquals("Could not submit assignment. Check your internet connection and try again.", error.getText().toString());
    }
}

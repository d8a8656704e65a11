/*
 * Drives MainActivity through its location-tracking flow with AppTest's helpers and Robolectric
 * shadows. The tests turn the online switch on and off, answer the location-permission prompt and
 * its rationale dialog, and feed in location fixes and sensor readings. They then check the map
 * camera, the my-location layer, the fixes the test server receives, which tracking service is
 * started or stopped, and whether an assignment row opens.
 */
package com.selrovik;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.selrovik.dialogs.MeterTaskDialog;
import com.selrovik.services.DeviceLocationService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppTest {

    @Test
    public void trackingSendsEachFixToTheMapAndServerUntilSwitchedOff() {
        MainActivity main = openMain();
        GoogleMap map = map(main);
        ServiceController<DeviceLocationService> service = startTracking(main);
        assertTrue(map.isMyLocationEnabled());

        sendFix(-1.29, 36.82);
        // LatLng equality compares both doubles exactly, so the camera must be centred on the very
        // fix sent, not just near it.
        assertEquals(new LatLng(-1.29, 36.82), map.getCameraPosition().target);
        // The upload has not reached the test server when sendFix returns, so await waits for the
        // first location instead of checking at once.
        await(() -> server.locations().size() == 1);
        assertEquals(7, server.locations().get(0).get("officerId").getAsInt());
        // The 1e-9 tolerance allows for the latitude passing through JSON on its way to the
        // server.
        assertEquals(-1.29, server.locations().get(0).get("lat").getAsDouble(), 1e-9);

        ((SwitchCompat) main.findViewById(R.id.switchOnline)).setChecked(false);
        // idle runs the main-looper work that the switch change queued; without it the stop
        // request and the map change would not have happened yet.
        idle();
        // getNextStoppedService takes the oldest stop request Robolectric recorded, so this proves
        // the app asked to stop DeviceLocationService itself.
        assertEquals(DeviceLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(map.isMyLocationEnabled());
        service.destroy();
    }

    @Test
    public void aRefusedPermissionOrNotNowSwitchesTrackingOffAndAGrantedOneStartsIt() {
        MainActivity main = openMain();
        SwitchCompat online = main.findViewById(R.id.switchOnline);

        online.setChecked(true);
        idle();
        answerPermission(main, false);
        assertFalse(online.isChecked());
        // The default of true means this passes only if false was actually stored, not merely if
        // the key is missing.
        assertFalse(prefs().getBoolean(main.getString(R.string.tracking_on), true));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        online.setChecked(true);
        // With the rationale flag set, turning the switch on shows the app's explanation dialog,
        // and its negative button is the "not now" in the test name.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(online.isChecked());
        // Nothing has been started so far, either after the refusal or after the declined dialog.
        assertNull(shadowOf(app).getNextStartedService());

        hostLocationService();
        online.setChecked(true);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button leads on to the permission request, which is granted here.
        idle();
        answerPermission(main, true);
        assertTrue(online.isChecked());
        assertEquals(DeviceLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void openingAnAssignmentNeedsALocationFix() {
        MainActivity main = openMain();
        // The row is tapped before any fix exists, so the app answers with a snackbar instead of a
        // dialog.
        requestAssignments(main);
        row(main, 0).performClick();
        idle();
        assertEquals("Go Online! Selrovik needs your location to complete any assignment.", snackbar(main));

        startTracking(main);
        sendFix(-1.29, 36.82);
        row(main, 0).performClick();
        idle();
        // The dialog is found by the fragment tag the app gives it, and a showing MeterTaskDialog
        // means the fix from sendFix was enough to open the first assignment.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(dialog instanceof MeterTaskDialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void theCompassTurnsTheCameraWhileTracking() {
        // Both sensors are added before openMain, so they already exist when the activity starts.
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        MainActivity main = openMain();
        GoogleMap map = map(main);
        startTracking(main);
        sendFix(-1.29, 36.82);

        // Gravity lies only along z, so the device lies flat, screen up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        // Flat, with the magnetic field along the device's x axis: the device faces west.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{20, 0, -40}).build());

        // Worked through: the field's horizontal part lies along +x, so north is +x, and with up
        // along +z, east is north × up = −y. The top edge (+y) therefore points west, bearing
        // 270°, with 0.5° allowed for float error.
        assertEquals(270f, map.getCameraPosition().bearing, 0.5f);
        assertEquals(new LatLng(-1.29, 36.82), map.getCameraPosition().target);
    }
}

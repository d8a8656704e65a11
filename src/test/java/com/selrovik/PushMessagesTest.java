/*
 * Feeds data messages to a freshly built AppFirebaseMessagingService through push, which fills the
 * tag and tagData keys and then idles the looper. The tests check the stored officer, the
 * remaining assignments, the title and location tracking. A separate test checks that a refreshed
 * token lands in preferences.
 */
package com.selrovik;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.selrovik.services.AppFirebaseInstanceIdService;
import com.selrovik.services.AppFirebaseMessagingService;
import com.selrovik.services.DeviceLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PushMessagesTest extends AppTest {

    static void push(String tag, String tagData) {
        Map<String, String> data = new HashMap<>();
        data.put("tag", tag);
        data.put("tagData", tagData);
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        idle();
    }

    @Test
    public void newOfficerDetailsAreStoredAndDropWhatTheNewRolesCannotDo() {
        MainActivity main = openMain();
        requestAssignments(main);

        // The new details grant only the read role, so three of the five fetched assignments
        // remain, and the title follows the new name.
        push("officer_details", "{\"id\": 7, \"name\": \"Amina Kamau\", \"empId\": \"EMP-0042\", \"group\": 3,"
                + " \"roles\": [\"read\"], \"authToken\": \"ea47f50422d54d4feb04753ebe4cbf0b\"}");

        assertEquals("Amina Kamau", dBhandler.getFieldOfficer().name);
        assertEquals(3, dBhandler.getAssignments().size());
        assertEquals("Amina Kamau", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aTrackingStatusMessageStopsTracking() {
        MainActivity main = openMain();
        GoogleMap map = map(main);
        startTracking(main);

        // trackingOn false stops DeviceLocationService and turns off the map's my-location layer.
        push("tracking_status", "{\"trackingOn\": false}");

        assertEquals(DeviceLocationService.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void aRefreshedTokenIsStored() {
        // The stored value under firebase_token must equal the instance id token after the
        // refresh.
        Robolectric.buildService(AppFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                prefs().getString(app.getString(R.string.firebase_token), null));
    }
}

package com.selrovik;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.selrovik.data.DBhandler;
import com.selrovik.fragments.AssignmentsFragment;
import com.selrovik.services.DeviceLocationService;
import com.selrovik.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the API server stand-in on this machine and joins the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The officer that openMain() signs in. The tests expect the server to hold this phone and
     * account pair.
     */
    static final String PHONE = "0712345678", ACCOUNT = "1001";

    ApiServer server;
    MyApp app;
    DBhandler dBhandler;

    @Before
    public void startServer() {
        // Each test gets a fresh server. A test that stops it partway starts another on the same
        // port, 18080.
        server = ApiServer.start(18080);
        app = (MyApp) RuntimeEnvironment.getApplication();
        // A second handler on the same application, so tests can read and change what the app has
        // stored.
        dBhandler = new DBhandler(app);
    }

    @After
    public void stopServer() {
        // Stops whichever server the test left running, including one it restarted.
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come from the network threads). */
    static void await(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms looper time plus 20 ms of real sleep, about 5 s in all. Both
        // are needed: replies arrive on other threads in real time, but their callbacks run only
        // when the main looper is idled.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare InterruptedException; the test
                // then fails.
                throw new RuntimeException(e);
            }
        }
        // Checked once more so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        // Runs main-thread tasks due within the next 100 ms of looper time. It does not wait for
        // network replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The default shared preferences, where the app keeps tracking_on and the push token. */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Signs in through LoginActivity and returns the login screen's controller. */
    ActivityController<LoginActivity> signIn(String phone, String account) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        View root = login.get().getWindow().getDecorView();
        type(root, R.id.editTextPhone, phone);
        type(root, R.id.editTextAccount, account);
        // Sign-in is asynchronous, so callers wait for the result themselves (see openMain).
        root.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    /** Signs the first seeded officer in and opens the main screen with its map ready. */
    MainActivity openMain() {
        return openMain(PHONE, ACCOUNT);
    }

    MainActivity openMain(String phone, String account) {
        ActivityController<LoginActivity> login = signIn(phone, account);
        // LoginActivity finishes only after a successful sign-in, so this waits on the network
        // reply.
        await(() -> login.get().isFinishing());
        // Built after sign-in so MainActivity finds a stored officer. Without one it goes back to
        // sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the map fragment deliver its map before the test touches the screen.
        idle();
        return main;
    }

    static AssignmentsFragment assignments(MainActivity main) {
        return (AssignmentsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static GoogleMap map(MainActivity main) {
        // A one-element array so the lambda can hand back the map. It stays null if getMapAsync
        // has not called back by the idle below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) assignments(main).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.meters_list);
    }

    /** Taps "Request assignments" and waits for the answer. */
    static void requestAssignments(MainActivity main) {
        View button = main.findViewById(R.id.btnRequestAssignments);
        button.performClick();
        // The button is disabled while a request is out, so its being enabled again marks the
        // reply as handled.
        await(button::isEnabled);
        idle();
    }

    static String snackbar(MainActivity main) {
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    static View row(MainActivity main, int position) {
        // Throws NullPointerException when no row is laid out at this position.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Grants the location permission, gives the host the location service to bind, turns the
     * Online switch on and starts the service with the intent the fragment sent.
     */
    ServiceController<DeviceLocationService> startTracking(MainActivity main) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Must be hosted before the switch is turned on, because turning it on binds to the
        // service.
        ServiceController<DeviceLocationService> service = hostLocationService();
        ((SwitchCompat) main.findViewById(R.id.switchOnline)).setChecked(true);
        idle();
        assertEquals(DeviceLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Empties the record of stopped services, so a later getNextStoppedService sees only stops
        // made after tracking started.
        while (shadowOf(app).getNextStoppedService() != null) {
            // Earlier stops (tracking was off) are not what a test looks for.
        }
        // The host keeps no extras of a started service's intent, so it is given again here.
        service.withIntent(new Intent(app, DeviceLocationService.class)
                .putExtra("fieldOfficer", dBhandler.getFieldOfficer())).startCommand(0, 1);
        return service;
    }

    /** The host creates the location service for the fragment's bindService. */
    ServiceController<DeviceLocationService> hostLocationService() {
        // Created once. Every bindService for this component receives its onBind result.
        ServiceController<DeviceLocationService> service = Robolectric.buildService(DeviceLocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DeviceLocationService.class), service.get().onBind(null));
        return service;
    }

    /** The user answers the system's location permission prompt. */
    void answerPermission(MainActivity main, boolean grant) {
        String[] names = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (grant) {
            shadowOf(app).grantPermissions(names);
        }
        // Completes the permission request the activity started for result, with one result for
        // each entry in names.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        idle();
    }

    void sendFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Delivered to listeners registered with the system LocationManager; idle runs their
        // main-thread callbacks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }
}

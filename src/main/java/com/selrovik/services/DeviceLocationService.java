/*
 * Runs location tracking. onCreate injects Retrofit, builds the API client and registers for GPS
 * updates, and onDestroy removes them. onStartCommand records the officer from the start intent,
 * while a bound client registers through MessageHandler by sending message 1 with a replyTo. Each
 * fix goes to the registered client if there is one, and is posted with the officer's token if an
 * officer was recorded. Binding alone therefore delivers fixes locally but sends nothing to the
 * server.
 */
package com.selrovik.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selrovik.MyApp;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.MeterLocation;
import com.selrovik.data.models.responses.GeneralObjectResponse;
import com.selrovik.retrofitapi.HttpRestService;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Follows the device's location while tracking is on. Each fix goes to the bound client
 * (AssignmentsFragment) as message 1 and to the server for the officer it was started with.
 */
public class DeviceLocationService extends Service implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum spacing hints between fixes: 5000 ms and 5
     * m.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 5;

    @Inject Retrofit retrofit;

    private HttpRestService httpRestService;
    private LocationManager locationManager;
    /**
     * Created once per service; onBind returns its binder, so every binding client talks to the
     * same MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Only one client is held, so a later registration replaces the earlier one.
     */
    private Messenger client;
    private FieldOfficer fieldOfficer;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        ((MyApp) getApplication()).getAppComponent().inject(this);
        // The API client is built once here and reused for every fix.
        httpRestService = retrofit.create(HttpRestService.class);

        // AssignmentsFragment checks the location permission before it binds or starts this.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Called on the main thread without a Looper, so fixes arrive on the main looper, the same
        // one MessageHandler uses; client is therefore only read and written from one thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which START_STICKY restarts deliver, or an intent without the extra keeps
        // whatever officer is already held.
        if (intent != null && intent.hasExtra("fieldOfficer")) {
            fieldOfficer = (FieldOfficer) intent.getSerializableExtra("fieldOfficer");
        }
        // START_STICKY asks the system to recreate the service after it is killed but without the
        // last intent, so after such a restart fieldOfficer stays null until another start
        // supplies it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Without this the LocationManager would keep calling a destroyed service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (client != null) {
            try {
                // The fix travels as the obj of a message whose what is 1.
                client.send(Message.obtain(null, 1, location));
            } catch (RemoteException e) {
                // A RemoteException means the client's Messenger is gone, so it is dropped; later
                // fixes go only to the server until a client registers again.
                client = null;
            }
        }

        if (fieldOfficer != null) {
            // The header is "Bearer " followed by the token, so a token abc gives "Bearer abc";
            // only latitude and longitude are sent.
            Call<GeneralObjectResponse> call = httpRestService.sendLocation(String.format("Bearer %s", fieldOfficer.authToken),
                    new MeterLocation(location.getLatitude(), location.getLongitude()));
            call.enqueue(new Callback<GeneralObjectResponse>() {
                // The response is not inspected, and a failure is only printed, so that fix is not
                // sent again.
                @Override
                public void onResponse(Call<GeneralObjectResponse> call, Response<GeneralObjectResponse> response) {
                }

                @Override
                public void onFailure(Call<GeneralObjectResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Constructed during field initialisation on the main thread, so the no-argument Handler binds
     * to the main looper.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from a client that wants the fixes sent to its replyTo.
            if (msg.what == 1) {
                // Other message codes are ignored, and a message 1 without a replyTo sets client
                // to null, which stops local delivery.
                client = msg.replyTo;
            }
        }
    }
}

/*
 * Routes each push message by its tag. onMessageReceived drops a message that lacks either key,
 * parses tagData into a JSON object and switches on the tag. Officer details are decoded with
 * Gson, written to DBhandler and then announced by broadcast, while a tracking status is forwarded
 * as a broadcast carrying its boolean. A tag matching neither case leaves the message without
 * effect.
 */
package com.selrovik.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selrovik.MyApp;
import com.selrovik.R;
import com.selrovik.data.DBhandler;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.notifications.NotificationTagData;

import java.util.Map;

import javax.inject.Inject;

/**
 * Takes the server's push messages. Each carries a "tag" and its JSON "tagData":
 * "officer_details" (the officer's new details) or "tracking_status" ({"trackingOn": bool}).
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG_OFFICER_DETAILS = "officer_details";
    private static final String TAG_TRACKING_STATUS = "tracking_status";

    @Inject DBhandler dBhandler;
    @Inject Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        ((MyApp) getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Both keys must be present; a message missing either is ignored before any parsing.
        if (data.get("tag") == null || data.get("tagData") == null) {
            return;
        }
        // tagData must hold a JSON object: malformed text fails in parse, and an array or
        // primitive fails in getAsJsonObject.
        NotificationTagData notificationTagData = new NotificationTagData(data.get("tag"),
                new JsonParser().parse(data.get("tagData")).getAsJsonObject());

        switch (notificationTagData.tag) {
            case TAG_OFFICER_DETAILS:
                FieldOfficer fieldOfficer = gson.fromJson(notificationTagData.tagData, FieldOfficer.class);
                // The database is changed before the broadcast below is sent, so a receiver that
                // rereads the stored officer and assignments sees the new data.
                dBhandler.updateFieldOfficer(fieldOfficer);
                // Open assignments the new roles cannot complete are dropped.
                dBhandler.updateAssignments(fieldOfficer.roles);
                sendLocalBroadcast(new Intent(getString(R.string.broadcast_officer_details))
                        .putExtra(getString(R.string.officer_details_updated), true));
                break;
            case TAG_TRACKING_STATUS:
                sendLocalBroadcast(new Intent(getString(R.string.broadcast_tracking_status))
                        .putExtra(getString(R.string.tracking_on),
                                notificationTagData.tagData.get("trackingOn").getAsBoolean()));
                break;
        }
    }

    /** Only this app receives it. */
    private void sendLocalBroadcast(Intent intent) {
        // setPackage restricts delivery to receivers in this app, which is all the two broadcasts
        // above rely on.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}

/*
 * onCreate injects the preferences before any Firebase callback runs, since onTokenRefresh writes
 * through that field.
 */
package com.selrovik.services;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selrovik.MyApp;
import com.selrovik.R;

import javax.inject.Inject;

/**
 * Keeps the current push token in the shared preferences.
 */
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Inject SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        ((MyApp) getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onTokenRefresh() {
        // The token is read at callback time and stored asynchronously by apply; a null token
        // passed to putString removes the key, as SharedPreferences defines.
        sharedPreferences.edit()
                .putString(getString(R.string.firebase_token), FirebaseInstanceId.getInstance().getToken())
                .apply();
    }
}

/*
 * Declares the app-wide injection graph built from AppModule; each inject method fills the
 * injected members of one activity, fragment, dialog or service type, or of DBhandler.
 */
package com.selrovik.dagger;

import com.selrovik.LoginActivity;
import com.selrovik.MainActivity;
import com.selrovik.data.DBhandler;
import com.selrovik.dialogs.MeterTaskDialog;
import com.selrovik.fragments.AssignmentsFragment;
import com.selrovik.fragments.CompletedFragment;
import com.selrovik.services.AppFirebaseInstanceIdService;
import com.selrovik.services.AppFirebaseMessagingService;
import com.selrovik.services.DeviceLocationService;

import dagger.Component;

import javax.inject.Singleton;

/**
 * With this scope, DaggerAppComponent wraps each module provider in DoubleCheck, so every target
 * shares one instance of each dependency for the component's life.
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    void inject(LoginActivity loginActivity);
    void inject(MainActivity mainActivity);
    void inject(DBhandler dbHandler);
    void inject(MeterTaskDialog meterTaskDialog);
    void inject(AssignmentsFragment assignmentsFragment);
    void inject(CompletedFragment completedFragment);
    void inject(AppFirebaseInstanceIdService instanceIdService);
    void inject(AppFirebaseMessagingService messagingService);
    void inject(DeviceLocationService deviceLocationService);

}

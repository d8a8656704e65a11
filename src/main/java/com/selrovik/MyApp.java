package com.selrovik;

import android.app.Application;

import com.selrovik.dagger.AppComponent;
import com.selrovik.dagger.AppModule;
import com.selrovik.dagger.DaggerAppComponent;

/**
 * Builds the application component before anything asks for it; DBhandler, the activities,
 * fragments and services inject themselves through getAppComponent().
 */
public class MyApp extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created.
        // getAppComponent returns null before this assignment.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}

/*
 * Builds the shared objects from the Application: the local database handler, the default shared
 * preferences, a Gson and a Retrofit client whose converter uses Gson. A component reads these
 * methods as bindings, so each object is built there rather than by the classes that use it.
 */
package com.selrovik.dagger;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.selrovik.R;
import com.selrovik.data.DBhandler;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the objects shared across the app, each built once per component.
 */
@Module
public class AppModule {

    /**
     * The Application is kept, not an activity, so the objects built from it do not keep a screen
     * alive.
     */
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    DBhandler provideDBhandler() {
        return new DBhandler(application);
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    /** The server's address is the api_base_url string. */
    @Provides
    @Singleton
    Retrofit provideRetrofit() {
        // provideGson() is called directly here, so the converter gets a new Gson built by that
        // method, not the instance the component hands out for Gson; Retrofit's baseUrl also
        // rejects a URL whose path does not end in '/', and the relative API paths resolve against
        // it.
        return new Retrofit.Builder()
                .baseUrl(application.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create(provideGson()))
                .build();
    }
}

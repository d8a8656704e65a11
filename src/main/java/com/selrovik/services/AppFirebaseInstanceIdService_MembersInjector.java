/*
 * Sets the service's one @Inject field, the shared preferences, from the provider given to create
 * or the constructor. Each injectMembers call asks the provider again. The service calls this from
 * its onCreate, before token callbacks use the field.
 */
package com.selrovik.services;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of AppFirebaseInstanceIdService; it calls this itself in onCreate,
 * since it is not built by the component.
 */
public final class AppFirebaseInstanceIdService_MembersInjector implements MembersInjector<AppFirebaseInstanceIdService> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AppFirebaseInstanceIdService_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // Checked only when Java assertions are enabled.
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<AppFirebaseInstanceIdService> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AppFirebaseInstanceIdService_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(AppFirebaseInstanceIdService instance) {
    // A null target fails here with an explicit message before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}

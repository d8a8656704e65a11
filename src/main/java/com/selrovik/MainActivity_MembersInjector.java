/*
 * Sets MainActivity's three @Inject fields from the providers it was built with. Each
 * injectMembers call fetches from every provider again, so the activity shares an instance with
 * other classes only when the provider itself returns one shared object. MainActivity calls this
 * from onCreate, before any field is read.
 */
package com.selrovik;

import android.content.SharedPreferences;

import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Fills the injected fields of MainActivity; it calls this itself in onCreate, since it is not
 * built by the component.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DBhandler> dBhandlerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Retrofit> retrofitProvider;

  public MainActivity_MembersInjector(
      Provider<DBhandler> dBhandlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Retrofit> retrofitProvider) {
    // With Java assertions off these checks do nothing, and a null provider shows up only as a
    // NullPointerException inside injectMembers.
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DBhandler> dBhandlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Retrofit> retrofitProvider) {
    return new MainActivity_MembersInjector(dBhandlerProvider, sharedPreferencesProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target fails here with a clear message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in declaration order, so a provider that throws leaves the fields after it
    // unset.
    instance.dBhandler = dBhandlerProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.retrofit = retrofitProvider.get();
  }
}

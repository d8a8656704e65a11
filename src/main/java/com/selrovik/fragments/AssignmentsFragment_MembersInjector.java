/*
 * Fills the Retrofit, DBhandler, SharedPreferences and Gson fields of an AssignmentsFragment from
 * four providers it holds from construction. injectMembers calls get() once on each provider, in
 * that order, and assigns the results straight into the fragment's fields. Those fields therefore
 * cannot be private. The static inject methods each set a single field from a provider passed to
 * them.
 */
package com.selrovik.fragments;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AssignmentsFragment_MembersInjector implements MembersInjector<AssignmentsFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<DBhandler> dBhandlerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  public AssignmentsFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<DBhandler> dBhandlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails with a NullPointerException at its first get() call.
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<AssignmentsFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<DBhandler> dBhandlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    // Static factory that builds an injector from the same four providers the constructor takes.
    return new AssignmentsFragment_MembersInjector(
        retrofitProvider, dBhandlerProvider, sharedPreferencesProvider, gsonProvider);
  }

  @Override
  public void injectMembers(AssignmentsFragment instance) {
    // A null fragment is rejected before any provider is called, so no dependency is created for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider again, so whether two fragments share one instance depends on
    // how each provider is scoped.
    instance.retrofit = retrofitProvider.get();
    instance.dBhandler = dBhandlerProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.gson = gsonProvider.get();
  }

  /**
   * Sets one field from the given provider without touching the other three.
   */
  public static void injectRetrofit(AssignmentsFragment instance, Provider<Retrofit> retrofitProvider) {
    instance.retrofit = retrofitProvider.get();
  }

  public static void injectDBhandler(AssignmentsFragment instance, Provider<DBhandler> dBhandlerProvider) {
    instance.dBhandler = dBhandlerProvider.get();
  }

  public static void injectSharedPreferences(AssignmentsFragment instance, Provider<SharedPreferences> sharedPreferencesProvider) {
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }

  public static void injectGson(AssignmentsFragment instance, Provider<Gson> gsonProvider) {
    instance.gson = gsonProvider.get();
  }
}

/*
 * Fills the three injected fields of a MeterTaskDialog from providers held since construction.
 * injectMembers takes one value from each provider and assigns it to retrofit, dBhandler and gson,
 * while the static inject methods set one field at a time. It writes the package-visible fields
 * directly, which works because both classes share a package.
 */
package com.selrovik.dialogs;

import com.google.gson.Gson;
import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MeterTaskDialog_MembersInjector implements MembersInjector<MeterTaskDialog> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<DBhandler> dBhandlerProvider;

  private final Provider<Gson> gsonProvider;

  public MeterTaskDialog_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<DBhandler> dBhandlerProvider,
      Provider<Gson> gsonProvider) {
    // These asserts check only when assertions are enabled; otherwise a null provider surfaces
    // later as a NullPointerException in injectMembers.
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<MeterTaskDialog> create(
      Provider<Retrofit> retrofitProvider,
      Provider<DBhandler> dBhandlerProvider,
      Provider<Gson> gsonProvider) {
    return new MeterTaskDialog_MembersInjector(retrofitProvider, dBhandlerProvider, gsonProvider);
  }

  @Override
  public void injectMembers(MeterTaskDialog instance) {
    // A null target fails fast with a message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.retrofit = retrofitProvider.get();
    instance.dBhandler = dBhandlerProvider.get();
    instance.gson = gsonProvider.get();
  }

  /**
   * Unlike injectMembers, these take a provider per call and skip the null check on the instance.
   */
  public static void injectRetrofit(
      MeterTaskDialog instance, Provider<Retrofit> retrofitProvider) {
    instance.retrofit = retrofitProvider.get();
  }

  public static void injectDBhandler(
      MeterTaskDialog instance, Provider<DBhandler> dBhandlerProvider) {
    instance.dBhandler = dBhandlerProvider.get();
  }

  public static void injectGson(MeterTaskDialog instance, Provider<Gson> gsonProvider) {
    instance.gson = gsonProvider.get();
  }
}

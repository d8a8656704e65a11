/*
 * Sets LoginActivity's three @Inject fields from the providers held here. The constructor, or
 * create, stores one provider per field, and each injectMembers call asks every provider for a
 * value again. Whether instances are shared therefore depends on the providers passed in.
 */
package com.selrovik;

import com.google.gson.Gson;
import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Fills the injected fields of LoginActivity; it calls this itself in onCreate, since it is not
 * built by the component.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DBhandler> dBhandlerProvider;

  public LoginActivity_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<DBhandler> dBhandlerProvider) {
    // These asserts act only when Java assertions are enabled; otherwise a null provider surfaces
    // later, inside injectMembers.
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<DBhandler> dBhandlerProvider) {
    return new LoginActivity_MembersInjector(retrofitProvider, gsonProvider, dBhandlerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null target is rejected with an explicit message before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.retrofit = retrofitProvider.get();
    instance.gson = gsonProvider.get();
    instance.dBhandler = dBhandlerProvider.get();
  }
}

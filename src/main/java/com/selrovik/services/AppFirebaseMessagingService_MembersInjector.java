/*
 * Sets the service's DBhandler and Gson fields from two providers. The service calls injectMembers
 * from onCreate, before any message arrives, and each call fetches both values from the providers
 * again.
 */
package com.selrovik.services;

import com.google.gson.Gson;
import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of AppFirebaseMessagingService; it calls this itself in onCreate, since
 * it is not built by the component.
 */
public final class AppFirebaseMessagingService_MembersInjector implements MembersInjector<AppFirebaseMessagingService> {
  private final Provider<DBhandler> dBhandlerProvider;

  private final Provider<Gson> gsonProvider;

  public AppFirebaseMessagingService_MembersInjector(
      Provider<DBhandler> dBhandlerProvider,
      Provider<Gson> gsonProvider) {
    // Checked only when Java assertions are enabled.
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<AppFirebaseMessagingService> create(
      Provider<DBhandler> dBhandlerProvider,
      Provider<Gson> gsonProvider) {
    return new AppFirebaseMessagingService_MembersInjector(dBhandlerProvider, gsonProvider);
  }

  @Override
  public void injectMembers(AppFirebaseMessagingService instance) {
    // A null target fails here with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Filled in declaration order, so a throwing DBhandler provider leaves gson unset.
    instance.dBhandler = dBhandlerProvider.get();
    instance.gson = gsonProvider.get();
  }
}

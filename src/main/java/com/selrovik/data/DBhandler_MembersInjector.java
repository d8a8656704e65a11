/*
 * Fills DBhandler's gson field with a value taken from a Gson provider. injectMembers throws
 * NullPointerException for a null instance, while injectGson does the same assignment with no null
 * check.
 */
package com.selrovik.data;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DBhandler_MembersInjector implements MembersInjector<DBhandler> {
  private final Provider<Gson> gsonProvider;

  public DBhandler_MembersInjector(Provider<Gson> gsonProvider) {
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<DBhandler> create(Provider<Gson> gsonProvider) {
    return new DBhandler_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(DBhandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether instances share one Gson depends on that
    // provider.
    instance.gson = gsonProvider.get();
  }

  public static void injectGson(DBhandler instance, Provider<Gson> gsonProvider) {
    instance.gson = gsonProvider.get();
  }
}

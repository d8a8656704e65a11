/*
 * Sets the DBhandler and Retrofit fields of a CompletedFragment from two providers held since
 * construction, calling get() once on each per injection. CompletedFragment.onCreate needs both
 * fields set before it calls retrofit.create, and the static methods set one field at a time.
 */
package com.selrovik.fragments;

import com.selrovik.data.DBhandler;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CompletedFragment_MembersInjector implements MembersInjector<CompletedFragment> {
  private final Provider<DBhandler> dBhandlerProvider;

  private final Provider<Retrofit> retrofitProvider;

  public CompletedFragment_MembersInjector(
      Provider<DBhandler> dBhandlerProvider, Provider<Retrofit> retrofitProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails later at its first
    // get() call.
    assert dBhandlerProvider != null;
    this.dBhandlerProvider = dBhandlerProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<CompletedFragment> create(
      Provider<DBhandler> dBhandlerProvider, Provider<Retrofit> retrofitProvider) {
    return new CompletedFragment_MembersInjector(dBhandlerProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(CompletedFragment instance) {
    // A null fragment is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // DBhandler is fetched and assigned before Retrofit on each call.
    instance.dBhandler = dBhandlerProvider.get();
    instance.retrofit = retrofitProvider.get();
  }

  /**
   * Sets only the named field from the provider passed in, leaving the other field as it was.
   */
  public static void injectDBhandler(CompletedFragment instance, Provider<DBhandler> dBhandlerProvider) {
    instance.dBhandler = dBhandlerProvider.get();
  }

  public static void injectRetrofit(CompletedFragment instance, Provider<Retrofit> retrofitProvider) {
    instance.retrofit = retrofitProvider.get();
  }
}

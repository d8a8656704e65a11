package com.selrovik.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Fills the injected fields of DeviceLocationService; it calls this itself in onCreate, since it is
 * not built by the component.
 */
public final class DeviceLocationService_MembersInjector implements MembersInjector<DeviceLocationService> {
  /**
   * The only injected field of DeviceLocationService.
   */
  private final Provider<Retrofit> retrofitProvider;

  public DeviceLocationService_MembersInjector(
      Provider<Retrofit> retrofitProvider) {
    // Checked only when the VM has assertions enabled; otherwise a null fails in injectMembers.
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<DeviceLocationService> create(
      Provider<Retrofit> retrofitProvider) {
    return new DeviceLocationService_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(DeviceLocationService instance) {
    // Fails at once rather than leaving the field unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Must run before onCreate calls retrofit.create.
    instance.retrofit = retrofitProvider.get();
  }
}

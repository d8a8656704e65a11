/*
 * Builds the object graph behind AppComponent from one required AppModule. The constructor runs
 * initialize once. initialize wraps the module's DBhandler, SharedPreferences, Retrofit and Gson
 * factories in caching providers, then creates one members injector per target type from those
 * providers. Each inject method forwards to its injector, so every target filled by this component
 * shares the same four instances. Nothing from the module is built until an injector first asks a
 * provider for it.
 */
package com.selrovik.dagger;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selrovik.LoginActivity;
import com.selrovik.LoginActivity_MembersInjector;
import com.selrovik.MainActivity;
import com.selrovik.MainActivity_MembersInjector;
import com.selrovik.data.DBhandler;
import com.selrovik.data.DBhandler_MembersInjector;
import com.selrovik.dialogs.MeterTaskDialog;
import com.selrovik.dialogs.MeterTaskDialog_MembersInjector;
import com.selrovik.fragments.AssignmentsFragment;
import com.selrovik.fragments.AssignmentsFragment_MembersInjector;
import com.selrovik.fragments.CompletedFragment;
import com.selrovik.fragments.CompletedFragment_MembersInjector;
import com.selrovik.services.AppFirebaseInstanceIdService;
import com.selrovik.services.AppFirebaseInstanceIdService_MembersInjector;
import com.selrovik.services.AppFirebaseMessagingService;
import com.selrovik.services.AppFirebaseMessagingService_MembersInjector;
import com.selrovik.services.DeviceLocationService;
import com.selrovik.services.DeviceLocationService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each of the four provider fields caches the first value it returns; the injector fields hold
   * these providers, not the values themselves.
   */
  private Provider<DBhandler> provideDBhandlerProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private Provider<Gson> provideGsonProvider;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private MembersInjector<DBhandler> dBhandlerMembersInjector;

  private MembersInjector<AssignmentsFragment> assignmentsFragmentMembersInjector;

  private MembersInjector<CompletedFragment> completedFragmentMembersInjector;

  private MembersInjector<MeterTaskDialog> meterTaskDialogMembersInjector;

  private MembersInjector<AppFirebaseMessagingService> appFirebaseMessagingServiceMembersInjector;

  private MembersInjector<AppFirebaseInstanceIdService> appFirebaseInstanceIdServiceMembersInjector;

  private MembersInjector<DeviceLocationService> deviceLocationServiceMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // build() is the only caller and always passes itself; the assert runs only when assertions
    // are enabled.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck calls the wrapped factory at most once, on the first get(), and returns the
    // cached DBhandler afterwards. It locks so that concurrent first calls still share one
    // instance.
    this.provideDBhandlerProvider =
        DoubleCheck.provider(AppModule_ProvideDBhandlerFactory.create(builder.appModule));

    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(builder.appModule));

    this.provideRetrofitProvider =
        DoubleCheck.provider(AppModule_ProvideRetrofitFactory.create(builder.appModule));

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            provideDBhandlerProvider,
            provideSharedPreferencesProvider,
            provideRetrofitProvider
            );

    // initialize runs top to bottom, so the Gson provider must be assigned before every injector
    // that takes it; moving this assignment lower would hand those injectors null.
    this.provideGsonProvider =
        DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));

    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(
            provideRetrofitProvider,
            provideGsonProvider,
            provideDBhandlerProvider
            );

    // Being provided and having members injected are separate steps for DBhandler: the module
    // creates it, and inject(DBhandler) fills its Gson member from the same cached Gson.
    this.dBhandlerMembersInjector = DBhandler_MembersInjector.create(provideGsonProvider);

    this.assignmentsFragmentMembersInjector =
        AssignmentsFragment_MembersInjector.create(
            provideRetrofitProvider,
            provideDBhandlerProvider,
            provideSharedPreferencesProvider,
            provideGsonProvider
            );

    this.completedFragmentMembersInjector =
        CompletedFragment_MembersInjector.create(
            provideDBhandlerProvider,
            provideRetrofitProvider
        );

    this.meterTaskDialogMembersInjector =
        MeterTaskDialog_MembersInjector.create(
            provideRetrofitProvider,
            provideDBhandlerProvider,
            provideGsonProvider
            );

    this.appFirebaseMessagingServiceMembersInjector =
        AppFirebaseMessagingService_MembersInjector.create(
            provideDBhandlerProvider,
            provideGsonProvider
        );

    // The instance id service takes only SharedPreferences, so it never triggers creation of the
    // database handler, Retrofit or Gson.
    this.appFirebaseInstanceIdServiceMembersInjector =
        AppFirebaseInstanceIdService_MembersInjector.create(
            provideSharedPreferencesProvider
        );

    this.deviceLocationServiceMembersInjector =
        DeviceLocationService_MembersInjector.create(provideRetrofitProvider);

  }

  /**
   * Every inject method only forwards to its injector; a target's injected fields stay unset until
   * its own inject call runs.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(DBhandler dbHandler) {
    dBhandlerMembersInjector.injectMembers(dbHandler);
  }

  @Override
  public void inject(AssignmentsFragment assignmentsFragment) {
    assignmentsFragmentMembersInjector.injectMembers(assignmentsFragment);
  }

  @Override
  public void inject(CompletedFragment completedFragment) {
    completedFragmentMembersInjector.injectMembers(completedFragment);
  }

  @Override
  public void inject(MeterTaskDialog meterTaskDialog) {
    meterTaskDialogMembersInjector.injectMembers(meterTaskDialog);
  }

  @Override
  public void inject(AppFirebaseMessagingService messagingService) {
    appFirebaseMessagingServiceMembersInjector.injectMembers(messagingService);
  }

  @Override
  public void inject(AppFirebaseInstanceIdService instanceIdService) {
    appFirebaseInstanceIdServiceMembersInjector.injectMembers(instanceIdService);
  }

  @Override
  public void inject(DeviceLocationService deviceLocationService) {
    deviceLocationServiceMembersInjector.injectMembers(deviceLocationService);
  }

  /**
   * The constructor is private, so callers obtain a Builder through builder() and must supply
   * appModule before build().
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // build() fails at this point instead of letting the module factories reach a null module on
      // their first use.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws on a null module immediately, so the error surfaces at this call
      // rather than later in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}

/*
 * Adapts AppModule.provideDBhandler to a Factory, calling the module on every get() and throwing
 * if it returns null.
 */
package com.selrovik.dagger;

import com.selrovik.data.DBhandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDBhandlerFactory implements Factory<DBhandler> {
  private final AppModule module;

  public AppModule_ProvideDBhandlerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DBhandler get() {
    // Nothing is cached here; DaggerAppComponent wraps this factory in DoubleCheck, so the module
    // method runs only once per component.
    return Preconditions.checkNotNull(
        module.provideDBhandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DBhandler> create(AppModule module) {
    return new AppModule_ProvideDBhandlerFactory(module);
  }

  /** Proxies {@link AppModule#provideDBhandler()}. */
  public static DBhandler proxyProvideDBhandler(AppModule instance) {
    return instance.provideDBhandler();
  }
}

/*
 * Supplies the SharedPreferenceUtil binding by delegating to AppModule.provideSharedPrefUtil on
 * each get(). DaggerApiComponent wraps this factory so the module call happens once.
 */
package com.norvivo.remotemonitoringlib.api;

import com.norvivo.remotemonitoringlib.utils.SharedPreferenceUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSharedPrefUtilFactory implements Factory<SharedPreferenceUtil> {
  private final AppModule module;

  public AppModule_ProvideSharedPrefUtilFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferenceUtil get() {
    return provideSharedPrefUtil(module);
  }

  public static AppModule_ProvideSharedPrefUtilFactory create(AppModule module) {
    return new AppModule_ProvideSharedPrefUtilFactory(module);
  }

  /**
   * Static form shared by get() and callers that have no factory instance; a null from the module
   * raises NullPointerException instead of being injected.
   */
  public static SharedPreferenceUtil provideSharedPrefUtil(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideSharedPrefUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

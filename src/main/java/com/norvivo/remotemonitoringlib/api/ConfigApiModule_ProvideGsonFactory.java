/*
 * Exposes ConfigApiModule.provideGson as a factory with no dependencies; each get() calls the
 * module again, and DaggerApiComponent caches the result.
 */
package com.norvivo.remotemonitoringlib.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigApiModule_ProvideGsonFactory implements Factory<Gson> {
  private final ConfigApiModule module;

  public ConfigApiModule_ProvideGsonFactory(ConfigApiModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static ConfigApiModule_ProvideGsonFactory create(ConfigApiModule module) {
    return new ConfigApiModule_ProvideGsonFactory(module);
  }

  public static Gson provideGson(ConfigApiModule instance) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

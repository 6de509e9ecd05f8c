/*
 * Produces the OkHttp Cache by fetching a Context from its provider and passing it to
 * ConfigApiModule.provideHttpCache. In DaggerApiComponent the Context provider is the AppModule
 * one, and the resulting cache feeds the OkHttpClient factory.
 */
package com.norvivo.remotemonitoringlib.api;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class ConfigApiModule_ProvideHttpCacheFactory implements Factory<Cache> {
  private final ConfigApiModule module;

  private final Provider<Context> contextProvider;

  public ConfigApiModule_ProvideHttpCacheFactory(ConfigApiModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    // The Context is fetched at call time rather than at construction, so creating the factory
    // triggers no AppModule work.
    return provideHttpCache(module, contextProvider.get());
  }

  public static ConfigApiModule_ProvideHttpCacheFactory create(ConfigApiModule module,
      Provider<Context> contextProvider) {
    return new ConfigApiModule_ProvideHttpCacheFactory(module, contextProvider);
  }

  public static Cache provideHttpCache(ConfigApiModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideHttpCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

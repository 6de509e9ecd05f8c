/*
 * Creates the OkHttpClient from a Cache obtained through its provider, delegating construction to
 * ConfigApiModule.provideOkhttpClient. It sits between the cache factory and the Retrofit factory
 * in the component's chain.
 */
package com.norvivo.remotemonitoringlib.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class ConfigApiModule_ProvideOkhttpClientFactory implements Factory<OkHttpClient> {
  private final ConfigApiModule module;

  private final Provider<Cache> cacheProvider;

  public ConfigApiModule_ProvideOkhttpClientFactory(ConfigApiModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkhttpClient(module, cacheProvider.get());
  }

  public static ConfigApiModule_ProvideOkhttpClientFactory create(ConfigApiModule module,
      Provider<Cache> cacheProvider) {
    return new ConfigApiModule_ProvideOkhttpClientFactory(module, cacheProvider);
  }

  public static OkHttpClient provideOkhttpClient(ConfigApiModule instance, Cache cache) {
    // Rejects a null client with NullPointerException, so the Retrofit factory receives a non-null
    // OkHttpClient.
    return Preconditions.checkNotNull(instance.provideOkhttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Builds the config Retrofit by pulling a Gson and an OkHttpClient from their providers and
 * handing both to ConfigApiModule.provideConfigRetrofit. The providers are resolved on every
 * get(), so any caching depends on what the component passes in. DaggerApiComponent passes
 * memoizing providers, so the Gson, the client and the Retrofit are each built once.
 */
package com.norvivo.remotemonitoringlib.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ConfigApiModule_ProvideConfigRetrofitFactory implements Factory<Retrofit> {
  private final ConfigApiModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ConfigApiModule_ProvideConfigRetrofitFactory(ConfigApiModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideConfigRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static ConfigApiModule_ProvideConfigRetrofitFactory create(ConfigApiModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new ConfigApiModule_ProvideConfigRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideConfigRetrofit(ConfigApiModule instance, Gson gson,
      OkHttpClient httpClient) {
    // Fails with NullPointerException if the module returns null, so a null Retrofit never reaches
    // injection sites.
    return Preconditions.checkNotNull(instance.provideConfigRetrofit(gson, httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}

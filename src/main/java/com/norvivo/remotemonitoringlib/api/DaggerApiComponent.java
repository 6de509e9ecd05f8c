/*
 * Implements ApiComponent by wiring each binding to a factory and wrapping every factory in
 * DoubleCheck. Each object is therefore created lazily on first request and then shared for the
 * component's lifetime. The builder collects the three modules and refuses to build while any is
 * missing, and the constructor runs initialize once. Requests flow down a chain: Retrofit needs
 * Gson and OkHttpClient, the client needs the Cache, and the cache needs the Context.
 */
package com.norvivo.remotemonitoringlib.api;

import android.content.Context;

import com.google.gson.Gson;
import com.norvivo.remotemonitoringlib.room.RoomAppDataBase;
import com.norvivo.remotemonitoringlib.utils.SharedPreferenceUtil;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApiComponent implements ApiComponent {
  /**
   * Each provider field holds a memoized wrapper that is assigned only in initialize.
   */
  private Provider<Gson> provideGsonProvider;

  private Provider<Cache> provideHttpCacheProvider;

  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideOkhttpClientProvider;

  private Provider<Retrofit> provideConfigRetrofitProvider;

  private Provider<RoomAppDataBase> provideRoomAppDataBaseProvider;

  private Provider<SharedPreferenceUtil> provideSharedPrefUtilProvider;

  private DaggerApiComponent(AppModule appModuleParam, ConfigApiModule configApiModuleParam,
      RoomDataBaseModule roomDataBaseModuleParam) {

    initialize(appModuleParam, configApiModuleParam, roomDataBaseModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam,
      final ConfigApiModule configApiModuleParam,
      final RoomDataBaseModule roomDataBaseModuleParam) {
    // Order matters because create captures a provider field's current value. For example, moving
    // the cache line above the Context line would hand the cache factory a null provider, which
    // would fail on its first get().
    this.provideGsonProvider = DoubleCheck.provider(ConfigApiModule_ProvideGsonFactory.create(configApiModuleParam));
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideHttpCacheProvider = DoubleCheck.provider(ConfigApiModule_ProvideHttpCacheFactory.create(configApiModuleParam, provideContextProvider));
    this.provideOkhttpClientProvider = DoubleCheck.provider(ConfigApiModule_ProvideOkhttpClientFactory.create(configApiModuleParam, provideHttpCacheProvider));
    this.provideConfigRetrofitProvider = DoubleCheck.provider(ConfigApiModule_ProvideConfigRetrofitFactory.create(configApiModuleParam, provideGsonProvider, provideOkhttpClientProvider));
    // The Room database and preference helper have no dependencies inside the graph, so their
    // position among these lines is free.
    this.provideRoomAppDataBaseProvider = DoubleCheck.provider(RoomDataBaseModule_ProvideRoomAppDataBaseFactory.create(roomDataBaseModuleParam));
    this.provideSharedPrefUtilProvider = DoubleCheck.provider(AppModule_ProvideSharedPrefUtilFactory.create(appModuleParam));
  }

  @Override
  public Retrofit getConfigRetrofit() {
    return provideConfigRetrofitProvider.get();
  }

  @Override
  public RoomAppDataBase getRoomAppDataBase() {
    return provideRoomAppDataBaseProvider.get();
  }

  @Override
  public Gson getGson() {
    return provideGsonProvider.get();
  }

  @Override
  public SharedPreferenceUtil getSharedPrefUtil() {
    return provideSharedPrefUtilProvider.get();
  }

  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private ConfigApiModule configApiModule;

    private RoomDataBaseModule roomDataBaseModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder configApiModule(ConfigApiModule configApiModule) {
      this.configApiModule = Preconditions.checkNotNull(configApiModule);
      return this;
    }

    public Builder roomDataBaseModule(RoomDataBaseModule roomDataBaseModule) {
      this.roomDataBaseModule = Preconditions.checkNotNull(roomDataBaseModule);
      return this;
    }

    /**
     * Throws IllegalStateException if any module was never set; the setters above already reject
     * null arguments with NullPointerException.
     */
    public ApiComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(configApiModule, ConfigApiModule.class);
      Preconditions.checkBuilderRequirement(roomDataBaseModule, RoomDataBaseModule.class);
      return new DaggerApiComponent(appModule, configApiModule, roomDataBaseModule);
    }
  }
}

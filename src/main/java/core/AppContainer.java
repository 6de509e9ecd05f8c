/*
 * Builds the shared objects once from a Context. The Gson instance and the Retrofit client are
 * created eagerly in the constructor, and the Gson is the same one the Retrofit converter uses.
 * The Room database and the PrefStore are created lazily on first request. The constructor
 * publishes the object through a static field, so any code calling getInstance depends on some
 * caller having constructed a container first.
 */
package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.google.gson.Gson;
import com.norvivo.remotemonitoringlib.room.RoomAppDataBase;

import app.monitor.PrefStore;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the objects the telemetry service shares: the config server's Retrofit client, the Room
 * database, Gson and the preference store. getInstance returns null until one has been built.
 */
public class AppContainer {
    private static AppContainer instance;
    private final Context context;
    private final Gson gson;
    private final Retrofit apiClient;
    /**
     * Both this field and prefStore are filled on the first call to their synchronized getter,
     * never in the constructor.
     */
    private RoomAppDataBase database;
    private PrefStore prefStore;

    public AppContainer(Context context) {
        this.context = context;
        this.gson = new Gson();
        // The HTTP cache lives in the app's cache directory and is capped at 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024))
                .build();
        // The config server's address can be set with the property icx.config.url. Answers reach
        // the caller on the main thread, as Retrofit hands them on Android.
        this.apiClient = new Retrofit.Builder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(System.getProperty("icx.config.url", "https://config.telemetry.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();
        // Every new container replaces the static instance, so the most recently constructed one
        // is the one getInstance returns.
        instance = this;
    }

    public static AppContainer getInstance() {
        return instance;
    }

    public Retrofit getApiClient() {
        return apiClient;
    }

    /**
     * The method is synchronized so that two threads asking at the same time cannot build two
     * databases over the same file.
     */
    public synchronized RoomAppDataBase getDatabase() {
        if (database == null) {
            // fallbackToDestructiveMigrationFrom(1) drops and recreates the database when
            // upgrading from version 1 without a migration, losing stored rows.
            database = Room.databaseBuilder(context, RoomAppDataBase.class, "telemetryDatabase")
                    .fallbackToDestructiveMigrationFrom(1).build();
        }
        return database;
    }

    public synchronized PrefStore getPrefStore() {
        if (prefStore == null) {
            prefStore = new PrefStore(context);
        }
        return prefStore;
    }

    public Gson getGson() {
        return gson;
    }

    public Context getContext() {
        return context;
    }
}

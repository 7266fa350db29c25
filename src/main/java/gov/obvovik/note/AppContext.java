package gov.obvovik.note;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: keeps itself as the app-wide context and the settings in SharedPreferences.
 */
public class AppContext extends Application {

    private static AppContext context;

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences("note_settings", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}

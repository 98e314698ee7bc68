/*
 * Wraps one SharedPreferences file with typed getters and chainable setters. The file is either
 * the default preferences or a named private file. A static instance can be shared, or separate
 * objects can be built with the constructors.
 */
package lib.save;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Every put commits synchronously and returns this object for chaining.
 */
public class PreferentBase {
    /**
     * The arguments of the first getInstance call decide which file backs this instance. Later
     * calls return it whatever name they pass.
     */
    private static PreferentBase instance;

    private SharedPreferences shared;

    public static PreferentBase getInstance(Context context) {
        if (instance == null) instance = new PreferentBase(context);
        return instance;
    }

    public static PreferentBase getInstance(Context context, String name) {
        if (instance == null) instance = new PreferentBase(context, name);
        return instance;
    }

    public PreferentBase(Context context) {
        shared = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PreferentBase(Context context, String name) {
        shared = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until written.
     */
    public synchronized PreferentBase putString(String key, String values) {
        // Each put opens a new editor for its single value. The synchronized modifier makes puts
        // on one object wait for each other, but the getters are not synchronized.
        shared.edit().putString(key, values).commit();
        return this;
    }

    public String getString(String key, String defaultValues) {
        return shared.getString(key, defaultValues);
    }

    public synchronized PreferentBase putLong(String key, long values) {
        shared.edit().putLong(key, values).commit();
        return this;
    }

    public long getLong(String key, long defaultValues) {
        return shared.getLong(key, defaultValues);
    }

    /**
     * Like the other setters, it returns this, so calls chain as putInt(a, 1).putBoolean(b, true).
     */
    public synchronized PreferentBase putInt(String key, int values) {
        shared.edit().putInt(key, values).commit();
        return this;
    }

    public int getInt(String key, int defaultValues) {
        return shared.getInt(key, defaultValues);
    }

    public synchronized PreferentBase putFloat(String key, float values) {
        shared.edit().putFloat(key, values).commit();
        return this;
    }

    public float getFloat(String key, float defaultValues) {
        return shared.getFloat(key, defaultValues);
    }

    public synchronized PreferentBase putBoolean(String key, boolean values) {
        shared.edit().putBoolean(key, values).commit();
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValues) {
        return shared.getBoolean(key, defaultValues);
    }
}

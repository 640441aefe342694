/*
 * Opens one private SharedPreferences file once, in the constructor, then reads strings with a
 * caller default and writes each string through its own editor.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file holding string values.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        preferences.edit().putString(key, value).apply();
    }
}

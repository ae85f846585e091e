package cn.net.allario.android.appsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one named preferences file opened in private mode.
 */
public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context, String prefsName) {
        this.prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    // Set String Content To System Preference
    public void setString(String name, String content) {
        // apply() updates the in-memory values at once, so getters see them immediately, and
        // writes to disk in the background without reporting failure.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(name, content);
        editor.apply();
    }

    // Get String Content From System Preference
    public String getString(String name, String content) {
        // The second argument is the default returned when the key is absent.
        return this.prefs.getString(name, content);
    }

    // Set Boolean Content To System Preference
    public void setBoolean(String name, Boolean content) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(name, content);
        editor.apply();
    }

    // Get Boolean Content From System Preference
    public Boolean getBoolean(String name, Boolean content) {
        return this.prefs.getBoolean(name, content);
    }

    // Set Integer Content To System Preference
    public void setInt(String name, int content) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(name, content);
        editor.apply();
    }

    // Get Integer Content From System Preference
    public int getInt(String name, int content) {
        return this.prefs.getInt(name, content);
    }
}

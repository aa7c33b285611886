/*
 * Stores and reads the login session and the user's chosen home place in one private
 * SharedPreferences file. createLoginSession writes every login field and sets the flag that
 * isLoggedIn reads. The login getters return null when nothing is stored, but the place getters
 * return "". Writes use apply, so they take effect in memory at once and reach disk in the
 * background.
 */
package in.fennevex.Config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user and the saved home place, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "fennevex_session";
    private static final String IS_LOGIN = "is_login";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_HOME_CITY = "home_city";
    private static final String KEY_HOME_LATITUDE = "home_latitude";
    private static final String KEY_HOME_LONGITUDE = "home_longitude";

    /**
     * Every instance opens the same named file, so a SessionManager made in any screen sees the
     * same values.
     */
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String name, String email, String mobile, String photo, String user_type) {
        // One editor carries all seven values, so a reader never sees the login flag set with only
        // some of the fields.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_PHOTO, photo)
                .putString(KEY_USER_TYPE, user_type)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /** The user id, or null while no session exists. */
    public String getId() {
        return pref.getString(KEY_ID, null);
    }

    public String getUserName() {
        return pref.getString(KEY_NAME, null);
    }

    /** "registered" or "un-registered". */
    public String getUserType() {
        return pref.getString(KEY_USER_TYPE, null);
    }

    /**
     * The place and its coordinates are saved together and stay text, as the API takes them.
     */
    public void setHomeCity(String city, String latitude, String longitude) {
        pref.edit()
                .putString(KEY_HOME_CITY, city)
                .putString(KEY_HOME_LATITUDE, latitude)
                .putString(KEY_HOME_LONGITUDE, longitude)
                .apply();
    }

    /** "" until a place is saved. */
    public String getHomeCity() {
        return pref.getString(KEY_HOME_CITY, "");
    }

    public String getHomeLatitude() {
        return pref.getString(KEY_HOME_LATITUDE, "");
    }

    public String getHomeLongitude() {
        return pref.getString(KEY_HOME_LONGITUDE, "");
    }

    /** A notification setting, on unless it was turned off. */
    public boolean getNotiSetting(String key) {
        // The caller's key is used directly in the session file, so it must not match one of the
        // session keys above.
        return pref.getBoolean(key, true);
    }
}

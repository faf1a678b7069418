/*
 * Stores the app's sign-in tokens, API URL, UI choices (selected tab, tooltip flags, practice
 * screen, welcome message) and image-asset bookkeeping as key/value entries, and reads them back
 * with fixed defaults when an entry is absent. Tooltip flags and image asset URLs are keyed by
 * names the caller supplies, in the same file as the fixed keys. A caller name equal to one of
 * those fixed keys therefore reads and writes that same entry.
 */
package eu.tellatro.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;

/**
 * Wrapper over the single private preferences file "tellatro_android". Every write uses commit(),
 * which writes to disk synchronously and blocks the caller. The setters that return a boolean
 * report whether that write succeeded.
 */
public class Settings {
    /**
     * Key names for the fixed entries; renaming one leaves the value already stored under the old
     * name unreachable.
     */
    private static String API_URL = "api_url";
    private static String FIREBASE_TOKEN = "firebase_token";
    private static String AUTH_TOKEN = "auth_token";
    private static String IS_ANONYMOUS = "is_anonymous";
    private static String ALL_TOOLTIPS_DISMISSED = "all_tooltips_dismissed";
    private static String MAIN_SCREEN_SELECTED_TAB = "selected_tab";
    private static String CACHED_IMAGE_ASSETS_KEYS = "cached_image_assets_key";
    private static String WELCOME_MESSAGE="welcome_message";
    private static String PRACTICE_SCREEN_ID="practice_screen_id";
    private final SharedPreferences sharedPreferences;

    public Settings(Context context) {
        sharedPreferences = context.getSharedPreferences("tellatro_android", Context.MODE_PRIVATE);
    }

    public boolean setFirebaseToken(String firebaseToken, String userId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FIREBASE_TOKEN, firebaseToken);
        boolean committed = editor.commit();
        // The Crashlytics user id is set whenever userId is non-null, even if the commit failed;
        // the returned flag reflects only the write.
        if (userId != null) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
        return committed;
    }

    public boolean setAuthToken(String firebaseAuthToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUTH_TOKEN, firebaseAuthToken);
        return editor.commit();
    }

    public void setIsAnonymous(boolean isAnonymous){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_ANONYMOUS, isAnonymous);
        editor.commit();
    }

    /**
     * The flag is stored under the tooltip's own name, so toolTipShouldBeShowed reads back exactly
     * what was saved here, and false for a name never saved.
     */
    public void saveToolTip(String tooltip, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tooltip, value);
        editor.commit();
    }

    public boolean toolTipShouldBeShowed(String tooltip) {
        return sharedPreferences.getBoolean(tooltip, false);
    }

    /**
     * Only the global flag read by areTooltipsDismissed changes. The per-tooltip flags stay as
     * they were, so resumeTooltips brings back the earlier per-tooltip state.
     */
    public void dismissTooltips() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALL_TOOLTIPS_DISMISSED, true);
        editor.commit();
    }

    public void resumeTooltips() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALL_TOOLTIPS_DISMISSED, false);
        editor.commit();
    }

    public void setMainScreenSelectedTab(int tab) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(MAIN_SCREEN_SELECTED_TAB, tab);
        editor.commit();
    }

    /**
     * The asset name itself is the key; getImageAssetUrl and removeImageAssetUrl use the same
     * name.
     */
    public void saveImageAssetUrl(String name, String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, url);
        editor.commit();
    }

    public void saveWelcomeMessage(String welcomeMessage){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(WELCOME_MESSAGE, welcomeMessage);
        editor.commit();
    }

    public void setCachedImageAssetsKeys(Set<String> keys) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(CACHED_IMAGE_ASSETS_KEYS, keys);
        editor.commit();
    }

    /**
     * Null when no set was ever stored. Per the SharedPreferences contract the returned set must
     * not be modified, so callers should copy it before adding keys.
     */
    public Set<String> getCachedImageAssetsKeys() {
        return sharedPreferences.getStringSet(CACHED_IMAGE_ASSETS_KEYS, null);
    }

    public void setPracticeScreenId(String screenId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PRACTICE_SCREEN_ID, screenId);
        editor.commit();
    }

    public String getPracticeScreenId(){
        // Falls back to "main" when no screen id has been saved.
        return sharedPreferences.getString(PRACTICE_SCREEN_ID, "main");
    }
    /**
     * Removes only the key set; the per-asset URL entries remain until removeImageAssetUrl is
     * called for each name.
     */
    public void removeCachedImageAssetsKeys() {
        sharedPreferences.edit().remove(CACHED_IMAGE_ASSETS_KEYS).commit();
    }

    public String getWelcomeMessage(){
        return sharedPreferences.getString(WELCOME_MESSAGE, null);
    }

    public void removeImageAssetUrl(String assetName) {
        sharedPreferences.edit().remove(assetName).commit();
    }

    public String getImageAssetUrl(String assetName) {
        return sharedPreferences.getString(assetName, null);
    }

    public String getFirebaseToken() {
        return sharedPreferences.getString(FIREBASE_TOKEN, null);
    }

    /**
     * Gives callers the raw preferences, so they can read or write keys outside the ones this
     * class defines.
     */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getAuthToken() {
        return sharedPreferences.getString(AUTH_TOKEN, null);
    }

    public boolean isAnonymous() {
        return sharedPreferences.getBoolean(IS_ANONYMOUS, false);
    }

    public boolean areTooltipsDismissed() {
        return sharedPreferences.getBoolean(ALL_TOOLTIPS_DISMISSED, false);
    }

    public void setApiUrl(String apiUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(API_URL, apiUrl);
        editor.commit();
    }

    public String getApiUrl() {
        return sharedPreferences.getString(API_URL, null);
    }

    /**
     * Tab 0 is returned until a tab has been saved.
     */
    public int getSelectedTab() {
        return sharedPreferences.getInt(MAIN_SCREEN_SELECTED_TAB, 0);
    }
}

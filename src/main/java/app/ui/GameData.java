/*
 * Static game state: one global IParam, a Preferences store named "GameData" opened on first use,
 * in which each value is kept as text beside its class name, and tracking calls passed to
 * Analytics.log.
 */
package app.ui;

import JalneTor.IObject.IParam;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ArrayMap;

/**
 * The global params, the saved preferences and the game's tracking calls.
 */
public class GameData {
    public static final IParam globalParam = new IParam();

    private static Preferences prefs;

    /**
     * Opened lazily, so loading this class does not need Gdx.app to be set yet.
     */
    private static Preferences prefs() {
        if (prefs == null)
            prefs = Gdx.app.getPreferences("GameData");
        return prefs;
    }

    public static boolean hasPref(String key) {
        return prefs().contains(key);
    }

    /**
     * Preferences hold text, so each value is saved with the name of its class and parsed back to
     * that class.
     */
    public static void savePref(String key, Object value) {
        prefs().putString(key, String.valueOf(value));
        // A null value gets an empty type, which loadPref turns back into null; savePref("noAd",
        // true) stores "true" with "java.lang.Boolean".
        prefs().putString(key + ":type", value == null ? "" : value.getClass().getName());
        prefs().flush();
    }

    public static Object loadPref(String key) {
        String type = prefs().getString(key + ":type");
        if (type.isEmpty())
            return null;
        // Vector2 is parsed with its own fromString; every other class goes through
        // ReflectCopier.parseString.
        if (type.equals(Vector2.class.getName()))
            return new Vector2().fromString(prefs().getString(key));
        return ReflectCopier.parseString(prefs().getString(key), ReflectCopier.classForName(type));
    }

    public static void trackEvent(String event) {
        Analytics.log(event);
    }

    public static void trackEventParams(String event, ArrayMap params) {
        Analytics.log(event + " " + params);
    }

    public static void recordResult(int result) {
        Analytics.log("result " + result);
    }

    public static void noAd() {
        // The change events run before the save, so listeners see the flag at once and the saved
        // copy keeps it for later runs.
        globalParam.XPut_RunEvent("noAd", true);
        savePref("noAd", true);
    }
}

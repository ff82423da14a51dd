package app.ui;

import com.badlogic.gdx.Gdx;

/**
 * The analytics SDK is the platform's and is not rebuilt here: events go to the app log.
 */
public class Analytics {

    public static void log(String event) {
        Gdx.app.log("Analytics", event);
    }
}

package app.ui;

import com.badlogic.gdx.Gdx;

/**
 * Guarded calls and the services of the device the game runs on.
 */
public class Platform {

    public static <T> T tryGet(Callbacks.ResultSupplier<T> get, Callbacks.ResultSupplier<T> fallback) {
        try {
            return get.Run();
        } catch (Exception ex) {
            return fallback.Run();
        }
    }

    /**
     * A failure is logged, so the callers after r still run.
     */
    public static void run(Runnable r) {
        try {
            r.run();
        } catch (Exception ex) {
            Gdx.app.error("Platform", "run failed", ex);
        }
    }

    public void openUrl(String url) {
        Gdx.net.openURI(url);
    }
}

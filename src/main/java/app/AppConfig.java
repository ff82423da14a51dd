package app;

import app.ui.Platform;

/**
 * One shared Platform, created when this class first loads.
 */
public class AppConfig {
    public static Platform platform = new Platform();
}

package app;

import JalneTor.IObject.IVarPlus;

import app.ui.GameData;
import app.ui.ReflectCopier;
import app.ui.ScreenPanel;
import app.ui.StageManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Collections;

import org.mockito.Mockito;

/**
 * Test helper: one headless libGDX app for all tests (its preferences apart from the game's), and
 * a clean slate of the static state, with a stage on the host's renderer (GL and Batch) as mocks.
 */
public class TestApp {

    public static void reset() {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = ".prefs-test/";
            new HeadlessApplication(new ApplicationAdapter() {}, config);
            Gdx.gl = Mockito.mock(GL20.class);
        }
        Gdx.app.getPreferences("GameData").clear();
        Collections.allocateIterators = true;
        new ReflectCopier();
        IVarPlus.Clear();
        ScreenPanel.clearAll();
        GameData.globalParam.dataMap.clear();
        new StageManager(720, 1280, Mockito.mock(Batch.class));
    }
}

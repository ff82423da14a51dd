package app;

import app.ui.ReflectCopier;
import app.ui.ScreenPanel;
import app.ui.StageManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Collections;
import com.badlogic.gdx.utils.ScreenUtils;

import game.BagMatcher;

/**
 * The ApplicationListener that libGDX's backend calls: it builds the UI managers, puts the Game
 * screen on the stage and starts the game on it.
 */
public class GameApp extends ApplicationAdapter {
    public StageManager stageManager;

    @Override
    public void create() {
        // The game walks the same Array in nested loops, which libGDX's cached iterators forbid.
        Collections.allocateIterators = true;
        new ReflectCopier();
        stageManager = new StageManager(720, 1280, new SpriteBatch());
        ScreenPanel game = ScreenPanel.getOrCreate("Game");
        stageManager.backGroup.addActor(game.group.GetActor());
        new BagMatcher(game.group);
    }

    @Override
    public void render() {
        ScreenUtils.clear(0, 0, 0, 1);
        stageManager.act(Gdx.graphics.getDeltaTime());
        stageManager.draw();
    }

    @Override
    public void resize(int width, int height) {
        stageManager.resize(width, height);
    }

    @Override
    public void dispose() {
        ScreenPanel.clearAll();
        stageManager.dispose();
    }
}

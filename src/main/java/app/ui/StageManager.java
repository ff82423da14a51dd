/*
 * Owns the libGDX stages, input routing and screen-size metrics for the UI. The constructor
 * registers the single stage_ui stage with backGroup beneath topGroup, writes screen metrics into
 * GameData's global parameters, and installs the multiplexer as input processor while catching the
 * back key. act and draw walk the active stage names, newest first; resize updates every viewport
 * and recomputes the metrics. Static helpers move positions, scales and rotations between an
 * actor's local space and the stage by accumulating transforms up the parent chain.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class StageManager {
    /**
     * Set by the constructor; ScreenPanel.show reaches backGroup through it.
     */
    public static StageManager instance;
    public Group backGroup = new Group();
    /**
     * Made non-touchable in initStages, so touches pass through it to backGroup.
     */
    public Group topGroup = new Group();
    public final InputMultiplexer inputMultiplexer = new InputMultiplexer();

    public int designWidth;
    public int designHeight;

    public int screenWidth;
    public int screenHeight;
    public float scaleX;
    public float scaleY;
    public float scale;
    /**
     * Shared by the UI stage and by the shape renderer's matrices.
     */
    public final Batch stageBatch;

    public StageManager(int designWidth, int designHeight, Batch stageBatch) {
        instance = this;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.stageBatch = stageBatch;
        initStages();
        updateScreenInfo();
        Gdx.input.setInputProcessor(inputMultiplexer);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Changes and returns globalScale, dividing it by the parent chain's total scale; a global (2,
     * 2) under parents totalling (4, 1) becomes (0.5, 2).
     */
    public static Vector2 scaleToLocal(Vector2 globalScale, Actor actor) {
        var parentScale = getTotalScale(actor.getParent());
        return globalScale.scl(1 / parentScale.x, 1 / parentScale.y);
    }

    /**
     * Reparents child while keeping its on-screen origin, total scale and total rotation. Totals
     * are taken before addActor, and the local values are derived after it, so they are relative
     * to newParent.
     */
    public static void moveToGroup(Actor child, Group newParent) {
        var scale = getTotalScale(child);
        var rot = getTotalRotation(child);
        var origin = new Vector2(child.getOriginX(), child.getOriginY());
        var stagePos = child.localToStageCoordinates(new Vector2(origin));
        // converts stagePos in place into the new parent's space, minus the origin
        newParent.stageToLocalCoordinates(stagePos).sub(origin);

        // The mapped origin minus the local origin is the bottom-left position in the new parent.
        child.setPosition(stagePos.x, stagePos.y);
        newParent.addActor(child);
        var localScale = scaleToLocal(scale, child);
        child.setScale(localScale.x, localScale.y);
        child.setRotation(localRotation(rot, child));
    }

    /**
     * Offset of the align point from the bottom-left corner, using the unscaled size; for a 100 by
     * 40 actor with Align.center this is (50, 20).
     */
    public static Vector2 getAlignedPosition(Actor actor, int align) {
        return getPositionAt(actor, align).sub(getBottomLeft(actor));
    }

    public static Vector2 getBottomLeft(Actor actor) {
        return getPositionAt(actor, Align.bottomLeft);
    }

    public static Vector2 getPositionAt(Actor actor, int align) {
        return new Vector2(actor.getX(align), actor.getY(align));
    }

    /**
     * That offset is treated as a point in the actor's own space and mapped to stage coordinates.
     */
    public static Vector2 getStagePosition(Actor actor, int align) {
        return toStageCoordinates(actor, getAlignedPosition(actor, align));
    }

    public static Vector2 toStageCoordinates(Actor actor, Vector2 local) {
        return actor.localToStageCoordinates(new Vector2(local));
    }

    /**
     * Sums the actor's rotation and every ancestor's; 30 under a parent at 15 gives 45.
     */
    public static float getTotalRotation(Actor actor) {
        var rotation = 0f;
        while (actor != null) {
            rotation += actor.getRotation();
            actor = actor.getParent();
        }
        return rotation;
    }

    /**
     * Multiplies scales up the chain; 2 under a parent at 0.5 gives 1 on that axis.
     */
    public static Vector2 getTotalScale(Actor actor) {
        var ret = new Vector2(1f, 1f);
        while (actor != null) {
            ret.scl(actor.getScaleX(), actor.getScaleY());
            actor = actor.getParent();
        }
        return ret;
    }

    /**
     * Reads the UI viewport's world size. scale is the larger axis ratio but never below 1; with a
     * 720 by 1280 design and a 1080 by 2340 world, scaleX is 1.5, scaleY about 1.83, scale about
     * 1.83, and long_device is true since 2340 - 1280 = 1060 is at least 200.
     */
    private void updateScreenInfo() {
        screenWidth = (int) getStageUi().getViewport().getWorldWidth();
        screenHeight = (int) getStageUi().getViewport().getWorldHeight();
        scaleX = screenWidth * 1f / designWidth;
        scaleY = screenHeight * 1f / designHeight;
        scale = Math.max(scaleX, scaleY);
        scale = Math.max(scale, 1);
        GameData.globalParam.XPut("sw", screenWidth);
        GameData.globalParam.XPut("sh", screenHeight);
        GameData.globalParam.XPut("sScaleX", scaleX);
        GameData.globalParam.XPut("sScaleY", scaleY);
        GameData.globalParam.XPut("sScale", scale);
        GameData.globalParam.XPut("long_device", screenHeight - designHeight >= 200);
    }

    private void initStages() {
        addStage("stage_ui", createUiStage(), true);

        // backGroup is added first, so it draws beneath topGroup.
        getStageUi().addActor(backGroup);
        getStageUi().addActor(topGroup);
        topGroup.setTouchable(Touchable.disabled);
    }

    public static void setAlignedPosition(Actor actor, Vector2 pos, int align) {
        actor.setPosition(pos.x, pos.y, align);
    }

    /**
     * The actor must have a parent, since the stage point is mapped into the parent's space.
     */
    public static void setStagePosition(Actor actor, Vector2 stage, int fromAlign) {
        var local = actor.getParent().stageToLocalCoordinates(new Vector2(stage));
        setAlignedPosition(actor, local, fromAlign);
    }

    /**
     * Subtracts each ancestor's rotation so the summed rotation equals totalRotation.
     */
    public static void setTotalRotation(Actor actor, float totalRotation) {
        var parent = actor.getParent();
        while (parent != null) {
            totalRotation -= parent.getRotation();
            parent = parent.getParent();
        }
        actor.setRotation(totalRotation);
    }

    public static float localRotation(float totalRot, Actor actor) {
        return totalRot - getTotalRotation(actor.getParent());
    }

    //region Logic
    private final Array<String> activeNames = new Array<>();

    public void act(float delta) {
        for (var key : activeNames)
            stages.get(key).act(delta);
    }
    //endregion

    //region Rendering
    private final ArrayMap<String, Stage> stages = new ArrayMap<>();
    private ShapeRenderer renderer;

    /**
     * Disposes every stored stage and empties the stage map.
     */
    public void dispose() {
        for (var stage : stages.values())
            stage.dispose();
        stages.clear();
    }

    /**
     * Created once with automatic shape type; its matrices are refreshed from stageBatch on every
     * call so shapes line up with the batch.
     */
    public ShapeRenderer getShapeRenderer() {
        if (renderer == null) {
            renderer = new ShapeRenderer();
            renderer.setAutoShapeType(true);
        }
        renderer.setProjectionMatrix(stageBatch.getProjectionMatrix());
        renderer.setTransformMatrix(stageBatch.getTransformMatrix());
        return renderer;
    }

    public Stage getStageUi() {
        return getStage("stage_ui");
    }

    public Stage getStage(String name) {
        return stages.get(name);
    }

    /**
     * Looks in the active names, compared with equals.
     */
    public boolean hasStage(String name) {
        return activeNames.contains(name, false);
    }
    //endregion

    public void addStage(String name, Stage stage, boolean takesInput) {
        stages.put(name, stage);
        activeNames.insert(0, name);
        if (takesInput)
            inputMultiplexer.addProcessor(stage);
    }

    public Stage createUiStage() {
        return createStage(stageBatch);
    }

    public Stage createStage(Batch batch) {
        // The viewport starts at the design size.
        return new InputStage(new ExtendViewport(designWidth, designHeight), batch);
    }

    public void draw() {
        for (var key : activeNames)
            stages.get(key).draw();
    }

    public void resize(int width, int height) {
        for (var stage : stages.values()) {
            stage.getViewport().update(width, height);
            // After update, the world size is set to the pixel size and the camera reset to cover
            // it with y up, so one world unit is one pixel.
            stage.getViewport().setWorldSize(width, height);
            ((OrthographicCamera) stage.getCamera()).setToOrtho(false, stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        }
        updateScreenInfo();
    }

    /**
     * The delay runs as an action on the UI stage root, so it advances only while act is called.
     */
    public void runDelayed(Runnable r, float delay) {
        getStageUi().addAction(Actions.sequence(Actions.delay(delay), Actions.run(r)));
    }

    /**
     * Remembers the actor found by the latest hit test so touchDown can check it.
     */
    public static class InputStage extends Stage {
        private Actor lastHit;

        public InputStage(Viewport viewport, Batch batch) {
            super(viewport, batch);
        }

        @Override
        public Actor hit(float screenX, float screenY, boolean touchable) {
            return lastHit = super.hit(screenX, screenY, touchable);
        }

        // A touch on a touchable actor counts as handled even when no listener took it
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Cleared first so a hit from an earlier event cannot count for this touch.
            lastHit = null;
            var result = super.touchDown(screenX, screenY, pointer, button);
            if (result)
                return true;
            return lastHit != null && lastHit.getTouchable() == Touchable.enabled;
        }
    }
}

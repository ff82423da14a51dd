/*
 * Checks StageManager with a 720 by 1280 world on mocked GL, graphics, input and batch. It covers
 * input routing, hit tests, drawing, the screen figures written to globals on resize, moving
 * actors between turned and scaled groups without a visible jump, and delayed runs. Setup saves
 * the real Gdx fields and tearDown puts them back, as they are static and shared by every test.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.*;
import com.badlogic.gdx.utils.Align;
import org.junit.jupiter.api.*;

class StageManagerTest {
    Graphics g;
    Input in;
    GL20 gl;
    Batch b = mock(Batch.class);
    StageManager m;
    Actor a = new Actor();

    @BeforeEach
    void setUp() {
        app.TestApp.reset();
        g = Gdx.graphics;
        in = Gdx.input;
        gl = Gdx.gl;
        Gdx.gl = mock(GL20.class);
        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getWidth()).thenReturn(720);
        when(Gdx.graphics.getHeight()).thenReturn(1280);
        Gdx.input = mock(Input.class);
        when(b.getTransformMatrix()).thenReturn(new Matrix4());
        m = new StageManager(720, 1280, b);
        a.setBounds(10, 10, 100, 100);
    }

    @AfterEach
    void tearDown() {
        Gdx.graphics = g;
        Gdx.input = in;
        Gdx.gl = gl;
    }

    boolean touch(int x, int y) {
        // Screen y runs downward, so a stage y becomes 1279 - y on a 1280-pixel-tall screen.
        return m.inputMultiplexer.touchDown(x, 1279 - y, 0, 0);
    }

    @Test
    void uiStageTakesInputAndDraws() {
        verify(Gdx.input).setInputProcessor(m.inputMultiplexer);
        m.backGroup.addActor(a);
        assertTrue(touch(50, 50));
        m.draw();
        verify(b).begin();
    }

    @Test
    void touchCountsOnlyOnTouchableActorOrWhenHandled() {
        m.backGroup.addActor(a);
        assertTrue(touch(50, 50));
        assertFalse(touch(500, 500));
        // A touch counts only on a touchable actor in the back group; the same actor moved under
        // topGroup is not counted.
        a.setTouchable(Touchable.disabled);
        assertFalse(touch(50, 50));
        a.setTouchable(Touchable.enabled);
        m.topGroup.addActor(a);
        assertFalse(touch(50, 50));
        // A listener that reports every event as handled makes even a touch on empty space count.
        m.getStageUi().addListener(e -> true);
        assertTrue(touch(500, 500));
    }

    void screen(String s) {
        assertEquals("{sw=" + s + "}", GameData.globalParam.dataMap.toString());
    }

    @Test
    void resizeWritesScreenFigures() {
        // sScaleX and sScaleY are the width over 720 and the height over 1280.
        screen("720, sh=1280, sScaleX=1.0, sScaleY=1.0, sScale=1.0, long_device=false");
        m.resize(1440, 1480);
        // 1440/720 = 2 and 1480/1280 = 1.15625, and sScale takes the larger value, 2.
        screen("1440, sh=1480, sScaleX=2.0, sScaleY=1.15625, sScale=2.0, long_device=true");
        m.resize(540, 1479);
        // Here sScaleY, 1479/1280 = 1.1554687, is the larger value and becomes sScale.
        screen("540, sh=1479, sScaleX=0.75, sScaleY=1.1554687, sScale=1.1554687, long_device=false");
        m.resize(540, 960);
        // Both axes give 0.75, yet sScale stays at 1.0.
        screen("540, sh=960, sScaleX=0.75, sScaleY=0.75, sScale=1.0, long_device=false");
    }

    Group group(Group parent, float x, float s, float r) {
        Group p = new Group();
        p.setPosition(x, -x);
        p.setScale(s);
        p.setRotation(r);
        parent.addActor(p);
        return p;
    }

    void near(Vector2 e, Vector2 v) {
        assertTrue(e.epsilonEquals(v, 1e-3f), e + " " + v);
    }

    @Test
    void moveToGroupKeepsStagePlaceScaleAndRotation() {
        // p sits at (100, -100), scaled 2 and turned 30. q sits at (-50, 50), scaled 0.5 and
        // turned -70.
        Group p = group(m.backGroup, 100, 2, 30), q = group(m.backGroup, -50, .5f, -70);
        p.addActor(a);
        a.setOrigin(7, 3);
        a.setScale(1.5f);
        a.setRotation(10);
        Vector2 top = StageManager.getStagePosition(a, Align.topRight);
        // With width and height 100, the top right corner is local point (100, 100).
        near(a.localToStageCoordinates(new Vector2(100, 100)), top);
        StageManager.moveToGroup(a, q);
        assertSame(q, a.getParent());
        near(top, StageManager.getStagePosition(a, Align.topRight));
        // Total scale stays 2 * 1.5 = 3 and total rotation stays 30 + 10 = 40 after the move. So
        // the actor's own scale and rotation are recomputed against q.
        near(new Vector2(3, 3), StageManager.getTotalScale(a));
        assertEquals(40, StageManager.getTotalRotation(a), 1e-3f);
    }

    @Test
    void setStagePositionAndTotalRotationUnderTurnedParents() {
        Group p = group(group(m.backGroup, 40, 2, 15), 30, .5f, 30);
        p.addActor(a);
        // Align.center is local point (50, 50) of the 100 by 100 actor.
        StageManager.setStagePosition(a, new Vector2(300, 400), Align.center);
        near(new Vector2(300, 400), a.localToStageCoordinates(new Vector2(50, 50)));
        StageManager.setTotalRotation(a, 90);
        // The parents turn 15 + 30 = 45 degrees, so a total of 90 leaves the actor itself at 45.
        assertEquals(45, a.getRotation(), 1e-3f);
    }

    @Test
    void runDelayedRunsOnceUiStageIsActedPastTheDelay() {
        int[] n = {0};
        m.runDelayed(() -> n[0]++, 1);
        m.act(.9f);
        assertEquals(0, n[0]);
        // 0.9 + 0.2 = 1.1 passes the one-second delay. The further act runs nothing again, keeping
        // the count at 1.
        m.act(.2f);
        m.act(.2f);
        assertEquals(1, n[0]);
    }
}

/*
 * Checks the panel life cycle of show, hide, endHide, close and clearAll. It works through the
 * preShow, preHide and onDispose actions each template holds, plus change listeners that log when
 * those keys are set. Every panel's actor is put under a plain Group so it starts with a parent.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IAction.IPutX;
import JalneTor.IObject.IActor.IGroup;
import app.TestApp;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.junit.jupiter.api.*;

class ScreenPanelTest {
    String[] acts = {"preShow", "preHide", "onDispose"};
    String log = "";

    ScreenPanel panel(String n) {
        IGroup t = new IGroup();
        t.name = n;
        for (String a : acts) {
            IPutX p = new IPutX();
            p.name = p.param = a;
            p.stValue = "1";
            t.iActions.add(p);
        }
        Assets.UiTemplates.Add(t);
        ScreenPanel s = ScreenPanel.getOrCreate(n);
        for (String e : acts)
            s.onChange(e, "t", () -> log += e + " ");
        new Group().addActor(s.group.GetActor());
        return s;
    }

    static boolean did(ScreenPanel p, String a) {
        p.group.GetActor().act(0);
        return p.group.iParam.Has(a);
    }

    @BeforeEach
    void reset() {
        TestApp.reset();
    }

    @Test
    void showHideAndEndHide() {
        ScreenPanel p = panel("P");
        for (String r : new String[] {"show", "hide", "endHide"})
            p.group.iParam.Run(r);
        // endHide runs no onDispose but takes the actor off its parent.
        assertEquals("preShow preHide ", log);
        assertTrue(did(p, "preShow") && did(p, "preHide"));
        assertFalse(did(p, "onDispose") || p.group.GetActor().hasParent());
    }

    @Test
    void closeAndClearAllDispose() {
        ScreenPanel p = panel("C"), q = panel("D"), c;
        q.group.GetActor().remove();
        // p still has a parent, so close runs preHide and waits. q has none, so it is disposed at
        // once.
        p.close();
        q.close();
        assertEquals("preHide preHide onDispose ", log);
        assertTrue(did(q, "onDispose"));
        assertFalse(did(p, "onDispose"));
        // Once closed, C is no longer handed out, and getOrCreate builds a new panel.
        assertNotSame(p, c = ScreenPanel.getOrCreate("C"));
        // endHide finishes p's close: onDispose runs and the actor leaves its parent.
        p.group.iParam.Run("endHide");
        assertTrue(did(p, "onDispose") && !p.group.GetActor().hasParent());
        // clearAll disposes the panels that are left, so C is built anew after it.
        ScreenPanel.clearAll();
        assertTrue(did(c, "onDispose"));
        assertNotSame(c, ScreenPanel.getOrCreate("C"));
    }
}

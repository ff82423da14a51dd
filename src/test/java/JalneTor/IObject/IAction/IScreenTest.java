/*
 * Checks IScreen, which shows, hides or closes another screen panel, or runs its child actions
 * when one of the screen's events fires. Tpl registers a template, and Scr builds the action with
 * its target, event and children. Has acts the screen's actor once so queued actions run before a
 * param is checked.
 */
package JalneTor.IObject.IAction;

import static JalneTor.IObject.IAction.IScreen.EventType.*;
import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IActor.IGroup;
import app.TestApp;
import app.ui.*;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.junit.jupiter.api.*;

class IScreenTest
{
	static IGroup Tpl(String n, IAction... a)
	{
		IGroup g = new IGroup();
		g.name = n;
		g.iActions.addAll(a);
		Assets.UiTemplates.Add(g);
		return g;
	}

	static IPutX Put(String n, String k, String v)
	{
		IPutX p = new IPutX();
		p.name = n;
		p.param = k;
		p.stValue = v;
		return p;
	}

	static IScreen Scr(String n, String s, IScreen.EventType t, IAction... a)
	{
		IScreen i = new IScreen();
		i.name = n;
		i.screenName = s;
		i.eventType = t;
		i.iMap.addAll(a);
		return i;
	}

	static ScreenPanel Panel(String n)
	{
		return ScreenPanel.getOrCreate(n);
	}

	static boolean Has(ScreenPanel p, String k)
	{
		p.group.GetActor().act(0);
		return p.group.iParam.Has(k);
	}

	@BeforeEach
	void Reset()
	{
		TestApp.reset();
	}

	@Test
	void ShowPutsTheTargetOnTheStageAndRunsChildrenOnIt()
	{
		Tpl("A", Scr("open", "B", Show, Put("", "x", "1")), Scr("none", "Nope", Show, Put("", "x", "1")));
		Tpl("B", Put("preShow", "shown", "1"));
		// Showing an unknown screen creates no panel and runs none of the children.
		Panel("A").group.Run("none");
		assertNull(Panel("Nope"));
		assertFalse(Panel("A").group.iParam.Has("x"));
		Panel("A").group.Run("open");
		ScreenPanel b = Panel("B");
		assertSame(StageManager.instance.backGroup, b.group.GetActor().getParent());
		assertFalse(b.group.iParam.Has("shown"));
		// B's own preShow and the shown children wait for the stage to act. After that, B also
		// holds fromScreen set to A.
		StageManager.instance.act(0);
		assertTrue(b.group.iParam.Has("x") && b.group.iParam.Has("shown"));
		assertEquals("A", b.group.iParam.Get("fromScreen"));
	}

	@Test
	void ChildrenRunWhenTheirEventFires()
	{
		String[] ev = {"StartShow", "EndShow", "StartHide", "EndHide", "OnDispose"};
		IGroup t = Tpl("L");
		for (String e : ev)
			t.iActions.add(Scr(e, "", valueOf(e), Put("", e, "1")));
		ScreenPanel p = Panel("L");
		for (String e : ev)
			p.group.Run(e);
		for (String e : ev)
		{
			assertFalse(Has(p, e));
			if (e.startsWith("On"))
				p.close();
			// The fired event is the type name with a lower-case first letter, such as startShow.
			// OnDispose needs the panel closed first. Running the actions earlier set none of
			// these params.
			p.group.iParam.Run(e.substring(0, 1).toLowerCase() + e.substring(1));
			assertTrue(Has(p, e));
		}
	}

	@Test
	void HideCloseAndAll()
	{
		IPutX hid = Put("preHide", "hid", "1");
		Tpl("A", hid, Scr("h", "B", Hide), Scr("c", "B", Close), Scr("ha", "", HideAll), Scr("ca", "", CloseAll));
		Tpl("B", hid);
		ScreenPanel a = Panel("A"), b = Panel("B");
		a.group.iParam.XPut("neverHide", true);
		// A's actor gets a parent, while B's stays without one.
		new Group().addActor(a.group.GetActor());
		// After HideAll, A's preHide has run but B's has not. Hide on B then runs B's preHide and
		// keeps the same panel.
		a.group.Run("ha");
		assertTrue(Has(a, "hid"));
		assertFalse(Has(b, "hid"));
		a.group.Run("h");
		assertTrue(Has(b, "hid"));
		assertSame(b, Panel("B"));
		// CloseAll leaves A's panel in place but replaces B's, so getOrCreate returns a new one.
		// Close then does the same for B again.
		a.group.Run("ca");
		assertSame(a, Panel("A"));
		assertNotSame(b, b = Panel("B"));
		a.group.Run("c");
		assertNotSame(b, Panel("B"));
	}
}

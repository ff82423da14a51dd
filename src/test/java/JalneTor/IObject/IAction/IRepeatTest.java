/*
 * Checks IRepeat, which runs its child actions a counted number of times. Each pass index is
 * published as the param rep, which fires the listener Screen registers. Each test builds a screen
 * whose repeat adds an expression to sum and fades alpha over one second per pass.
 */
package JalneTor.IObject.IAction;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IActor.IGroup;
import app.TestApp;
import app.ui.*;
import org.junit.jupiter.api.*;

class IRepeatTest {
	int events;

	IGroup Screen(String count, String add)
	{
		IRepeat r = new IRepeat();
		r.name = "rep";
		r.value = count;
		IPutX a = new IPutX();
		a.param = "sum";
		a.stValue = add;
		a.setType = IPutX.SetType.Add;
		IProperty fade = new IProperty();
		fade.type = IProperty.Type.Alpha;
		fade.duration = "1";
		r.iMap.addAll(a, fade);
		IGroup t = new IGroup();
		t.name = "S";
		t.iParam.XPut("n", 3);
		t.iActions.add(r);
		Assets.UiTemplates.Add(t);
		IGroup g = ScreenPanel.getOrCreate("S").group;
		g.iParam.SetChangeEvent("rep", "e", () -> events++);
		return g;
	}

	@BeforeEach void Reset() { TestApp.reset(); }

	@Test
	void RunRepeatsChildrenAtOnceWithEachPassIndex()
	{
		IGroup g = Screen("{n}", "{rep}+1");
		g.Run("rep");
		// Passes 0, 1 and 2 add 1, 2 and 3, so sum is 6 after three rep events.
		assertEquals(6, (int) g.iParam.Get("sum"));
		assertEquals(3, events);
	}

	@Test
	void PlayedOverTimeEachPassPublishesItsIndexBeforeItsChildrenAct()
	{
		IGroup g = Screen("3", "{rep}+1");
		String[] log = {""};
		g.iParam.SetChangeEvent("rep", "log", () -> log[0] += g.iParam.Get("rep") + ":" + g.iParam.Get("sum", 0) + " ");
		g.RunAction("rep");
		for (int i = 0; i < 8; i++)
			g.GetActor().act(0.5f);
		// Each entry logs the index and the sum when rep changes, before that pass adds: 0 with 0,
		// 1 with 1, 2 with 3. Four seconds of acts cover the three one-second passes.
		assertEquals("0:0 1:1 2:3 ", log[0]);
		assertEquals(6, (int) g.iParam.Get("sum"));
		assertEquals(0, g.GetActor().getActions().size);
	}

	@Test
	void CountsOfOneZeroAndLess()
	{
		IGroup g = Screen("{n}-3", "1");
		// A count of {n}-3 = 0 runs no pass, whether run at once or over time.
		g.Run("rep");
		g.RunAction("rep");
		g.GetActor().act(1);
		assertFalse(g.iParam.Has("sum"));
		assertEquals(0, g.GetActor().getActions().size);
		g.iParam.XPut("n", 4);
		g.RunAction("rep");
		g.GetActor().act(0.5f);
		assertEquals(0, (int) g.iParam.Get("rep"));
		g.GetActor().act(0.5f);
		assertEquals(1, events);
		g.iParam.XPut("n", -1);
		// A count of -4 also runs no pass, so sum keeps the 1 added by the single pass above.
		g.Run("rep");
		assertEquals(1, (int) g.iParam.Get("sum"));
	}
}

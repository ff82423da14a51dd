/*
 * Checks IPutX, the action that evaluates stValue and writes it under param, for each value type
 * and set type. The target can be local, global, preference or another screen's params. Put builds
 * one action from those settings, and Screen registers a template whose params start with n = 3.
 * Connected puts keep rewriting their target when a source changes, until their event is removed
 * or their actor is disposed.
 */
package JalneTor.IObject.IAction;

import static JalneTor.IObject.IAction.IPutX.ParamType.*;
import static JalneTor.IObject.IAction.IPutX.SetType.*;
import static JalneTor.IObject.IAction.IPutX.ValueType.*;
import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IActor.*;
import JalneTor.IObject.IParam;
import app.TestApp;
import app.ui.*;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.*;

class IPutXTest {
	static IPutX Put(String name, IPutX.ParamType p, IPutX.ValueType v, IPutX.SetType s, String param, String st)
	{
		IPutX x = new IPutX();
		x.name = name; x.paramType = p; x.valueType = v; x.setType = s; x.param = param; x.stValue = st;
		return x;
	}

	static IGroup Screen(String name, IAction... actions)
	{
		IGroup t = new IGroup();
		t.name = name;
		t.iParam.XPut("n", 3);
		t.iActions.addAll(actions);
		Assets.UiTemplates.Add(t);
		return t;
	}

	@BeforeEach void Reset() { TestApp.reset(); }
	/**
	 * Preferences persist on disk between tests, so the GameData store is emptied after each one.
	 */
	@AfterEach void ClearPrefs() { Gdx.app.getPreferences("GameData").clear(); Gdx.app.getPreferences("GameData").flush(); }

	@Test
	void ConnectedValueFollowsItsSourceUntilItsEventIsRemoved()
	{
		IPutX a = Put("a", Local, Number, Put, "r", "{n}*2");
		a.connectWithValue = true;
		// rm is a RemoveEvent on key n naming action a. After it runs, changing n no longer
		// updates r, which stays at 10 from n = 5.
		Screen("S", a, Put("rm", Local, String, RemoveEvent, "n", "a"));
		IGroup g = ScreenPanel.getOrCreate("S").group;
		g.Run("a");
		g.iParam.XPut_RunEvent("n", 5);
		assertEquals(10, (int) g.iParam.Get("r"));
		g.Run("rm");
		g.iParam.XPut_RunEvent("n", 6);
		assertEquals(10, (int) g.iParam.Get("r"));
	}

	@Test
	void DisposingOneCloneKeepsTheOthersConnected()
	{
		IActor item = new IActor();
		item.name = "item";
		item.iParam.XPut("n", 1);
		IPutX a = Put("a", Local, Number, Put, "r", "{n}*2");
		a.connectWithValue = true;
		item.iActions.add(a);
		Screen("S").iChildren.add(item);
		IGroup g = ScreenPanel.getOrCreate("S").group;
		IActor one = g.Obtain("item"), two = g.Obtain("item");
		one.Run("a");
		two.Run("a");
		// Each clone runs a and follows its own n. After one clone is disposed, the other still
		// updates: 4 * 2 = 8.
		one.Dispose();
		two.iParam.XPut_RunEvent("n", 4);
		assertEquals(8, (int) two.iParam.Get("r"));
	}

	@Test
	void EachValueTypeAndSetTypeWritesItsTarget()
	{
		IActor c = new IActor();
		c.name = "c";
		c.iComponents.put("comp", "C");
		IPutX comp = Put("comp", Local, IComp, Put, "cp", "comp");
		comp.valueActor = "c";
		IPutX other = Put("other", Local, Number, Add_RunEvent, "n", "{n}");
		// paramScreen sends this write to screen O's params. Add_RunEvent adds {n} = 3 to O's n of
		// 3, giving 6, and fires O's n event once.
		other.paramScreen = "O";
		Screen("O");
		Screen("S", comp, other, Put("b", Local, Bool, Put, "b", "{n}"), Put("v", Global, Vector2, Put, "v", "n,1"),
			Put("ia", Local, IActor, Put, "ia", "c"), Put("o", Local, Object, Put, "o", "{k}"), Put("s", Local, String, Set, "k", "x{n}"),
			Put("s2", Local, String, Set, "cp2", "y"))
			.iChildren.add(c);
		IGroup g = ScreenPanel.getOrCreate("S").group;
		g.iParam.XPut("k", "n");
		int[] ev = {0};
		ScreenPanel.getOrCreate("O").group.iParam.SetChangeEvent("n", "e", () -> ev[0]++);
		// Order matters here. o reads k while it still holds n, so the Object value is 3, before s
		// overwrites k with x3. s2 uses Set on cp2, which does not exist, and the test expects cp2
		// to stay absent.
		for (String a : new String[] {"comp", "other", "b", "v", "ia", "o", "s", "s2"})
			g.Run(a);
		assertEquals("C", g.iParam.Get("cp"));
		assertEquals(6, (int) ScreenPanel.getOrCreate("O").group.iParam.Get("n"));
		assertEquals(1, ev[0]);
		assertEquals(true, g.iParam.Get("b"));
		assertEquals(new Vector2(3, 1), GameData.globalParam.Get("v"));
		assertSame(g.FindIActor("c"), g.iParam.Get("ia"));
		assertEquals(3, (int) g.iParam.Get("o"));
		assertEquals("x3", g.iParam.Get("k"));
		assertFalse(g.iParam.Has("cp2"));
	}

	@Test
	void PrefIsSavedOnChangeAndRestoredWithItsType()
	{
		Screen("S", Put("p", Pref, Number, Put, "best", "{n}"), Put("f", Pref, Number, Put, "f", "1.5"),
			Put("t", Pref, Bool, Put, "t", "1"), Put("v", Pref, Vector2, Put, "v", "1,2"), Put("z", Pref, Number, Put, "z", "null"),
			Put("ge", Global, Number, Put_RunEvent, "best", "8"),
			Put("rm", Global, String, RemoveEvent, "best", "p"), Put("add", Global, Number, Add_RunEvent, "best", "1"));
		IGroup g = ScreenPanel.getOrCreate("S").group;
		// The second pass empties the globals first, so the values come back from the saved
		// preferences with their types. These are a float 1.5, a boolean from 1, a Vector2, and
		// null for the text null.
		for (int run = 0; run < 2; run++)
		{
			GameData.globalParam.dataMap.clear();
			for (String a : new String[] {"p", "f", "t", "v", "z"})
				g.Run(a);
		}
		IParam gp = GameData.globalParam;
		assertEquals(3, (int) gp.Get("best"));
		assertEquals(1.5f, (float) gp.Get("f"));
		assertEquals(true, gp.Get("t"));
		assertEquals(new Vector2(1, 2), gp.Get("v"));
		assertNull(gp.Get("z"));
		for (String a : new String[] {"ge", "rm", "add"})
			g.Run(a);
		// ge puts 8 into best with its event, and the test expects that value to be saved. rm then
		// removes p's event on best, so the add that makes 9 is not saved, and p, run after the
		// clear, restores 8.
		assertEquals(9, (int) gp.Get("best"));
		gp.dataMap.clear();
		g.Run("p");
		assertEquals(8, (int) gp.Get("best"));
	}
}

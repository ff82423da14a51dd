/*
 * Exercises the expression engine behind param values. It covers arithmetic with int, long and
 * float typing, built-in functions and text formats, and names resolved from params, globals, the
 * text table and actor properties. It also covers bindings that recompute when a source changes.
 * Setup clones item into a screen at x 100 with n = 3, hp = 1, global gold = 5 and text vtT, and
 * gives it three connected puts.
 */
package JalneTor.IObject;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IAction.IPutX;
import JalneTor.IObject.IActor.*;
import app.TestApp;
import app.ui.*;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import org.junit.jupiter.api.*;

class IVarPlusTest {
	IGroup screen;
	IActor item;
	IParam p;
	ObjectMap<String, String> texts = new ObjectMap<>();

	IPutX put(IActor a, String name, String value) {
		IPutX x = new IPutX();
		x.name = x.param = name;
		x.stValue = value;
		x.connectWithValue = true;
		a.iActions.add(x);
		return x;
	}

	@BeforeEach
	void setUp() {
		TestApp.reset();
		IGroup t = new IGroup();
		t.name = "Vars";
		IActor c = new IActor();
		c.name = "item";
		c.iParam.XPut("n", 3);
		c.iParam.XPut("hp", 1);
		put(c, "hp", "hp+1");
		// This evaluates to max(3, 2) * 40 + 5 = 125, with w being the item's width.
		put(c, "calc", "max(n,2)*w+gold");
		put(c, "txt", "{vtT}!").valueType = IPutX.ValueType.String;
		t.iChildren.add(c);
		Assets.UiTemplates.Add(t);
		screen = ScreenPanel.getOrCreate("Vars").group;
		screen.GetActor().setX(100);
		item = screen.Obtain("item");
		item.GetActor().setBounds(10, 0, 40, 20);
		p = item.iParam;
		GameData.globalParam.XPut("gold", 5);
		texts.put("vtT", "Lv {n}");
		TextTable.instance.Load(texts);
	}

	@Test
	void actionEvaluatesParamsGlobalsAndActor() {
		item.Run("calc");
		assertEquals(125f, (float) p.Get("calc"));
	}

	@Test
	void typingAndFunctions() {
		p.XPut("big", 5000000000L);
		p.XPut("f", 2.5f);
		p.XPut("b", true);
		// Integer operands stay integer, so 7/2 is 3, while a float or long operand widens the
		// result. A boolean reads as 1, and ran(4,4) can only give 4.
		Object[][] cases = { {20, "(2+3)*4"}, {3, "7/2"}, {3.5f, "7/2.0"}, {14, "2+3*4"}, {5, "10-2-3"}, {-3, "-3"},
			{10000000000L, "big*2"}, {5f, "f*2"}, {1, "b"}, {12L, "12L"}, {2, "int(2.7)"},
			{4, "abs(n-7)"}, {2.5f, "abs(f-5)"}, {5, "max(3,5)"}, {2.5f, "min(n,f)"}, {4, "ran(4,4)"}, {20f, "{w}/2"} };
		for (Object[] c : cases)
			assertEquals(c[0], p.XGetNumber((String) c[1]), (String) c[1]);
		int r = (Integer) p.XGetNumber("ran(1,9)");
		assertTrue(r >= 1 && r <= 9);
		p.XPut("m", 1234567);
		// nicely groups thousands, and mmss and hhmmss turn seconds into clock text. short1,
		// short2 and short abbreviate with one, two and no decimals, and {vtT} expands the text
		// entry using n.
		assertEquals("1,234,567|01:15|01:01:01|1.2M|1.23K|1M|Lv 3",
			p.XGetString("{nicely(m)}|{mmss(75)}|{hhmmss(3661)}|{short1(m)}|{short2(1234)}|{short(m)}|{vtT}"));
		assertThrows(ArithmeticException.class, () -> p.XGetNumber("1/0"));
	}

	@Test
	void sourcesAndActorProperties() {
		p.XPut("gold", 1);
		assertEquals(5, p.XGetNumber("gold"), "a global shadows a local param");
		// 130 is 100 + 10 + 40/2: the screen's x, the item's x and half its width.
		assertEquals(130f, p.XGetNumber("sxc"));
		assertEquals(10f, p.XGetNumber("x"));
		assertEquals(100f, screen.iParam.XGetNumber("x"), "a cached getter reads the current actor");
		// The template's item and the obtained clone make the screen's size 2, with the clone at
		// index 1.
		assertEquals(1, p.XGetNumber("iIndex"));
		assertEquals(2, screen.iParam.XGetNumber("size"));
		assertEquals(new Vector2(40, 20), p.XGetVector2("w,h"));
		// A single value fills both components.
		assertEquals(new Vector2(3, 3), p.XGetVector2("n"));
	}

	@Test
	void boundValuesFollowUntilDisposed() {
		Vector2 v = new IVarPlus(p).GetVector2("abs(n-9),gold", "pos");
		item.Run("calc");
		item.Run("txt");
		item.Run("hp");
		p.XPut_RunEvent("hp", 5);
		// hp is bound to hp+1, yet setting hp leaves 5, not 6.
		assertEquals(5, (int) p.Get("hp"), "a binding does not follow its own key");
		GameData.globalParam.XPut_RunEvent("gold", 6);
		screen.iParam.XGetNumber("x");
		p.XPut_RunEvent("n", 4);
		texts.put("vtT", "Level {n}");
		TextTable.instance.Load(texts);
		// After n = 4 and gold = 6, calc is 4 * 40 + 6 = 166. txt uses the reloaded text, and the
		// vector reads abs(4-9), 6.
		assertEquals(166f, (float) p.Get("calc"));
		assertEquals("Level 4!", p.Get("txt"));
		assertEquals(new Vector2(5, 6), v);

		// After the item is disposed, later changes leave all three values as they were.
		item.Dispose();
		p.XPut_RunEvent("n", 9);
		GameData.globalParam.XPut_RunEvent("gold", 0);
		texts.put("vtT", "x");
		TextTable.instance.Load(texts);
		assertEquals(166f, (float) p.Get("calc"));
		assertEquals("Level 4!", p.Get("txt"));
		assertEquals(new Vector2(5, 6), v);
	}
}

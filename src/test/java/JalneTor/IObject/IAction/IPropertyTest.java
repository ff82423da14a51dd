/*
 * Drives property actions on a cloned screen actor and checks rotation, scale and color after each
 * step. The actions are either tweened with RunAction and repeated act calls or applied at once
 * with Run. Setup puts the params r and d on the actor, so value and duration expressions read
 * them.
 */
package JalneTor.IObject.IAction;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IAction.IProperty.Type;
import JalneTor.IObject.IActor.*;
import app.TestApp;
import app.ui.*;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.*;

class IPropertyTest {
	IActor a;
	Actor ac;

	static IProperty prop(Array<IAction> to, String name, Type type, String value) {
		IProperty p = new IProperty();
		p.name = name;
		p.type = type;
		p.value = value;
		// d resolves to the actor's param d, which is 1, so each tween lasts one second and two
		// act calls of 0.5 finish it.
		p.duration = "d";
		to.add(p);
		return p;
	}

	@BeforeEach
	void setUp() {
		TestApp.reset();
		IGroup t = new IGroup();
		t.name = "Props";
		IActor c = new IActor(), b = new IActor();
		c.name = "a";
		b.name = "b";
		c.iParam.XPut("r", 90);
		c.iParam.XPut("d", 1);
		Array<IAction> l = c.iActions;
		prop(l, "rot", Type.Rotate, "r");
		// From rotation 350 the near rotate to 10 ends at 370, turning 20 degrees forward instead
		// of 340 back.
		prop(l, "near", Type.NearRotate, "10");
		prop(l, "sc", Type.Scale, "w/20,3");
		// Width is read from actor b, so the scale is 80/20 = 4, and the single value sets both
		// axes.
		prop(l, "scB", Type.Scale, "w/20").valueActor = "b";
		prop(l, "col", Type.Color, "").hexColor = "ff0000ff";
		prop(l, "al", Type.Alpha, "r/180.0");
		IRepeat rep = new IRepeat();
		rep.name = "rep";
		rep.value = "2";
		prop(rep.iMap, "", Type.Rotate, "r");
		prop(rep.iMap, "", Type.Scale, "r/90");
		prop(rep.iMap, "", Type.Alpha, "r/360.0");
		l.add(rep);
		t.iChildren.add(c);
		t.iChildren.add(b);
		Assets.UiTemplates.Add(t);
		IGroup s = ScreenPanel.getOrCreate("Props").group;
		a = s.FindIActor("a");
		ac = a.GetActor();
		ac.setWidth(40);
		s.FindActor("b").setWidth(80);
	}

	void check(float rot, float sx, float sy, String color) {
		assertEquals(rot, ac.getRotation());
		assertEquals(sx, ac.getScaleX());
		assertEquals(sy, ac.getScaleY());
		assertEquals(color, ac.getColor().toString());
	}

	@Test
	void playedOverTime() {
		a.RunAction("rot");
		a.RunAction("sc");
		a.RunAction("col");
		ac.act(0.5f);
		// Halfway, rotation 0 to 90 gives 45, scale (1,1) to (2,3) gives (1.5,2), and white to red
		// gives ff7f7f.
		check(45, 1.5f, 2, "ff7f7fff");
		ac.act(0.5f);
		check(90, 2, 3, "ff0000ff");
		assertEquals(0, ac.getActions().size);

		ac.setRotation(350);
		a.RunAction("near");
		a.RunAction("al");
		ac.act(0.5f);
		// Alpha runs from 1 to 90/180 = 0.5, so halfway it is 0.75, which is bf in hex.
		check(360, 2, 3, "ff0000bf");
		ac.act(0.5f);
		check(370, 2, 3, "ff00007f");
	}

	@Test
	void runAtOnce() {
		ac.setRotation(350);
		a.Run("near");
		a.Run("scB");
		a.Run("col");
		check(370, 4, 4, "ff0000ff");
		a.Run("rot");
		a.Run("sc");
		a.Run("al");
		check(90, 2, 3, "ff00007f");
	}

	@Test
	void valuesReReadWhenRestarted() {
		a.RunAction("rep");
		ac.act(0.5f);
		a.iParam.XPut("r", 180);
		ac.act(0.5f);
		// The first pass read r = 90 when it began, so it ends at rotation 90, scale 1 and alpha
		// 90/360 = 0.25. The second pass rereads r = 180, giving 180, 2 and 0.5.
		check(90, 1, 1, "ffffff3f");
		ac.act(1);
		check(180, 2, 2, "ffffff7f");
		assertEquals(0, ac.getActions().size);
	}
}

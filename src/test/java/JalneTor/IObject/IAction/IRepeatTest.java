package JalneTor.IObject.IAction;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IActor.IGroup;
import app.TestApp;
import app.ui.*;
import com.badlogic.gdx.Gdx;
import java.util.concurrent.*;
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
		assertEquals(6, (int) g.iParam.Get("sum"));
		assertEquals(3, events);
	}

	@Test
	void PlayedOverTimeEachPassRunsChildrenAndPublishesOnce() throws Exception
	{
		IGroup g = Screen("2", "1");
		g.RunAction("rep");
		for (int i = 0; i < 6; i++)
		{
			g.GetActor().act(0.5f);
			CountDownLatch loop = new CountDownLatch(1);
			Gdx.app.postRunnable(loop::countDown);
			loop.await(5, TimeUnit.SECONDS);
		}
		assertEquals(2, (int) g.iParam.Get("sum"));
		assertEquals(2, events);
		assertEquals(0, g.GetActor().getActions().size);
	}

	@Test
	void CountsOfOneZeroAndLess()
	{
		IGroup g = Screen("{n}-3", "1");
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
		g.Run("rep");
		assertEquals(1, (int) g.iParam.Get("sum"));
	}
}

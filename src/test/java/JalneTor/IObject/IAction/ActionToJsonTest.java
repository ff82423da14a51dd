/*
 * Builds a small action tree and checks its JSON text. The tree is a repeat holding a property, a
 * put and a screen action, and the screen action holds an SDK action. The expected string shows
 * each node's class name first, then only the fields the test set, with children nested as an iMap
 * array in that exact field order.
 */
package JalneTor.IObject.IAction;

import static org.junit.jupiter.api.Assertions.*;

import app.TestApp;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import org.junit.jupiter.api.*;

class ActionToJsonTest {
	@Test
	void WritesClassChangedFieldsAndChildren()
	{
		TestApp.reset();
		IRepeat r = new IRepeat();
		r.name = "r";
		r.runType = IMulAction.RunType.Sequence;
		IProperty p = new IProperty();
		p.duration = "1";
		IPutX x = new IPutX();
		x.connectWithValue = true;
		IScreen s = new IScreen();
		s.eventType = IScreen.EventType.Hide;
		s.iMap.add(new ISdkAction());
		r.iMap.addAll(p, x, s);
		String pk = "JalneTor.IObject.IAction.";
		assertEquals("{\"class\":\"" + pk + "IRepeat\",\"name\":\"r\",\"runType\":\"Sequence\",\"iMap\":["
			+ "{\"class\":\"" + pk + "IProperty\",\"duration\":\"1\"},{\"class\":\"" + pk + "IPutX\",\"connectWithValue\":true},"
			+ "{\"class\":\"" + pk + "IScreen\",\"iMap\":[{\"class\":\"" + pk + "ISdkAction\"}],\"eventType\":\"Hide\"}]}",
			r.ToJson().toJson(OutputType.json));
	}
}

/*
 * Checks ISdkAction, which turns SDK commands into calls on handlers published as global params
 * and feeds results back as named actions. Setup registers screen S with n = 5 beside the SDK
 * actions. It also adds puts named v_true, v_false and v_NotReady that set r to 1, 2 and 3, and
 * RequestConsent_Done, which adds 1 to c.
 */
package JalneTor.IObject.IAction;

import static JalneTor.IObject.IAction.IScreenTest.*;
import static JalneTor.IObject.IAction.ISdkAction.SDKType.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import app.*;
import app.ui.*;
import app.ui.Callbacks.*;
import com.badlogic.gdx.*;
import org.junit.jupiter.api.*;

class ISdkActionTest
{
	ScreenPanel s;

	static ISdkAction Sdk(String n, ISdkAction.SDKType t)
	{
		ISdkAction a = new ISdkAction();
		a.name = n;
		a.sdkType = t;
		a.state = ISdkAction.State.Show;
		a.customEvent = "e{n}";
		return a;
	}

	@BeforeEach
	void Screen()
	{
		TestApp.reset();
		IPutX add = Put("RequestConsent_Done", "c", "1");
		add.setType = IPutX.SetType.Add;
		Tpl("S", Sdk("b", Banner), Sdk("r", Rate), Sdk("v", VideoReward), Put("v_true", "r", "1"),
			Put("v_false", "r", "2"), Put("v_NotReady", "r", "3"), Sdk("e", TrackEvent), Sdk("a", TrackIActor),
			Sdk("u", OpenUrl), Sdk("x", NoAd), Sdk("c", CheckRequestConsent), add).iParam.XPut("n", 5);
		s = Panel("S");
	}

	void On(String k, Object v)
	{
		// Publishing a global with its event is how a test installs a handler or reports an SDK
		// result.
		GameData.globalParam.XPut_RunEvent(k, v);
	}

	Object Run(String a, String k)
	{
		s.group.Run(a);
		Has(s, k);
		return s.group.iParam.Get(k);
	}

	@Test
	void CommandsGoToHandlers()
	{
		// With no handler published yet, this run logs nothing and does not throw.
		s.group.Run("b");
		String[] log = {""};
		for (String c : new String[] {"BannerShow", "Rate"})
			On(c, (Runnable) () -> log[0] += c);
		s.group.Run("b");
		s.group.Run("r");
		assertEquals("BannerShowRate", log[0]);
	}

	@Test
	void VideoReward()
	{
		// With no readiness handler, the reward counts as given and v_true runs. When not ready,
		// v_NotReady runs, and a shown video whose callback reports false runs v_false.
		assertEquals(1, Run("v", "r"));
		On("IsVideoRewardReady", (ResultSupplier<Boolean>) () -> false);
		assertEquals(3, Run("v", "r"));
		On("IsVideoRewardReady", (ResultSupplier<Boolean>) () -> true);
		On("VideoRewardShow", (BooleanConsumer<BooleanConsumer<Boolean>>) cb -> cb.accept(false));
		assertEquals(2, Run("v", "r"));
	}

	@Test
	void TrackingAndOpenUrl()
	{
		ApplicationLogger log = mock(ApplicationLogger.class), old = Gdx.app.getApplicationLogger();
		Gdx.app.setApplicationLogger(log);
		AppConfig.platform = mock(Platform.class);
		for (String a : new String[] {"e", "a", "u"})
			s.group.Run(a);
		Gdx.app.setApplicationLogger(old);
		// TrackEvent logs the expanded event e5, and TrackIActor logs the raw text with the
		// screen's params. OpenUrl passes the text unexpanded.
		verify(log).log("Analytics", "e5");
		verify(log).log("Analytics", "e{n} {n=5}");
		verify(AppConfig.platform).openUrl("e{n}");
		AppConfig.platform = new Platform();
	}

	@Test
	void NoAdAndConsent()
	{
		s.group.Run("x");
		Preferences p = Gdx.app.getPreferences("GameData");
		boolean saved = p.getBoolean("noAd");
		p.clear();
		p.flush();
		// NoAd sets the global noAd and saves it in preferences, which are read back before being
		// cleared.
		assertTrue((boolean) GameData.globalParam.Get("noAd") && saved);
		// c stays unset until RequestConsent_Done is published, and the run after that brings c to
		// 2.
		assertNull(Run("c", "c"));
		On("RequestConsent_Done", true);
		assertEquals(2, Run("c", "c"));
	}
}

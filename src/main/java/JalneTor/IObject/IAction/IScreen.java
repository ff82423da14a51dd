/*
 * Runs child actions on a screen panel and can also show, hide or close it, or defer the children
 * to one of its lifecycle events. IRun finds the target screen by name, stamps the calling
 * screen's name into its params and then acts according to eventType. The children run against the
 * target screen's group.
 */
package JalneTor.IObject.IAction;

import app.ui.ActionJsonWriter;
import app.ui.ScreenPanel;

import com.badlogic.gdx.utils.JsonValue;

public class IScreen extends IMulAction.IEvent
{
	public enum EventType { None, Show, Hide, Close, StartShow, EndShow, StartHide, EndHide, OnDispose, CloseAll, HideAll }
	
	//-- data --------------------------------------------------------------------------
	public String screenName = "";
	public EventType eventType = EventType.Show;
	
	{ runType = IMulAction.RunType.Immediate; }
	
	//-- private ------------------------------------------------------------
	private ScreenPanel GetScreen()
	{
		return ScreenPanel.getOrCreate(GetScreenName());
	}
	
	private String GetScreenName()
	{
		// With no name, the target is the screen that this action's actor belongs to.
		if (screenName.isEmpty())
			return acIActor.GetIRoot().name;
		
		return GetString(screenName);
	}
	
	private void SuperRun(ScreenPanel screen)
	{
		// Skips the group run when there are no children.
		if (iMap.Size() <= 0)
			return;
		
		SuperRun(screen.group);
	}
	
	//-- main ----------------------------------------------------------------
	public void IRun()
	{		
		ScreenPanel panel = GetScreen();
		
		if (panel == null)
			return;
		
		// Written before any event, so the target screen and its children can tell which screen
		// triggered them; this is also done for CloseAll and HideAll.
		panel.group.iParam.XPut("fromScreen", acIActor.GetIRoot().name);
		
		switch (eventType)
		{
			case None:
				SuperRun(panel);
				break;
				
			case Show:
				// The children run before the panel changes state.
				SuperRun(panel);
				panel.show();
				break;
				
			case Hide:
				SuperRun(panel);
				panel.hide();
				break;
				
			case Close:
				SuperRun(panel);
				panel.close();
				break;
				
			case StartShow:
				// Registered under this action's name, so the children run later, when the panel
				// reaches that stage.
				panel.onChange("startShow", name, () -> SuperRun(panel));
				break;
				
			case EndShow:
				panel.onChange("endShow", name, () -> SuperRun(panel));
				break;
				
			case StartHide:
				panel.onChange("startHide", name, () -> SuperRun(panel));
				break;
				
			case EndHide:
				panel.onChange("endHide", name, () -> SuperRun(panel));
				break;
				
			case OnDispose:
				panel.onChange("onDispose", name, () -> SuperRun(panel));
				break;
				
			case CloseAll:
				// Acts on every screen; the children are not run.
				ScreenPanel.closeAll(true);
				break;
				
			case HideAll:
				ScreenPanel.hideShowing();
				break;
		}
	}

	@Override
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
	
	public String note()
	{
		return "never Hide: dùng để lưu dữ liệu global như IAP, khi sài HideAll sẽ ko bị xóa";
	}
}

package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;

import app.ui.ActionJsonWriter;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.JsonValue;

/**
 * An action that a template attaches to an actor. Run() does it now; Get() gives the scene2d
 * action that plays it over time.
 */
public class IAction<T extends Action>
{
	public String name = "";
	
	//-- var --------------------------------------------
	public transient IActor acIActor;
	
	public void SetIActor(IActor iActor)
	{
		acIActor = iActor;
	}
	
	//-- main --------------------------------------------
	//create action or get action that exists
	public Action GetAction()
	{
		return Actions.action(AcRun.class);
	}
	
	//called each time set new action
	public void SetAction(T action)
	{
	}
	
	public Action Get()
	{
		return BaseGet();
	}
	
	public Action BaseGet()
	{
		Action action = GetAction();
		((BaseAction) action).Init(this);
		SetAction((T) action);
		return action;
	}
	
	public void Run()
	{
		BaseRun();
	}
	
	/**
	 * Completes a fresh action at once on this actor, then frees it.
	 */
	public void BaseRun()
	{
		Action action = BaseGet();
		action.setActor(acIActor.GetActor());
		((BaseAction) action).Run();
		action.setActor(null);
	}
	
	/**
	 * What an immediate action does.
	 */
	protected void IRun()
	{
	}
	
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
	
	//-- utils --------------------------------------------
	protected String GetString(String stValue)
	{
		return acIActor.iParam.XGetString(stValue);
	}
	
	protected int GetInt(String stValue)
	{
		return acIActor.iParam.XGetNumber(stValue).intValue();
	}
	
	//-- temporal --------------------------------------------
	/**
	 * An action that lasts duration seconds, an expression like the other text fields.
	 */
	public static class ITemporal<T extends TemporalAction> extends IAction<T>
	{
		public String duration = "0";
		
		public void SetAction(T action)
		{
			action.setDuration(acIActor.iParam.XGetNumber(duration).floatValue());
		}
	}
	
	/**
	 * Plays an immediate action: it does its work on the first act.
	 */
	public static class AcRun extends Action implements BaseAction
	{
		private boolean ran;
		
		public boolean act(float delta)
		{
			if (!ran)
				Run();
			ran = true;
			return true;
		}
		
		public void restart()
		{
			ran = false;
		}
		
		public void Run()
		{
			GetData().IRun();
		}
		
		//-- base ---------------------------------------------------------
		public void Init(IAction iAction)
		{
			BaseActionHelper.init(this, iAction);
		}
		public Action GetAction()
		{
			return BaseActionHelper.getAction(this);
		}
		public IAction GetData()
		{
			return BaseActionHelper.getData(this);
		}
		public IActor GetIActor()
		{
			return BaseActionHelper.getIActor(this);
		}
		public void Restart()
		{
			BaseActionHelper.restart(this);
		}
		public void Free()
		{
			BaseActionHelper.free(this);
		}
		
		public void setActor(Actor actor)
		{
			super.setActor(actor);
			if (actor == null)
				Free();
		}
	}
}

/*
 * Animates one visual property of an actor (rotation, scale, colour or alpha) as a pooled scene2d
 * temporal action. GetAction obtains a pooled instance of the matching inner class. SetAction then
 * fills in that instance's target from the stored strings, resolving numbers through the params of
 * the actor found by valueActor, before handing it to the temporal base. Each inner class routes
 * pool, data and actor access through BaseActionHelper, frees itself when detached from its actor,
 * and can jump straight to its end state through Run.
 */
package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IParam;

import app.ui.ActionJsonWriter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.JsonValue;

import com.badlogic.gdx.math.Vector2;

public class IProperty extends IAction.ITemporal
{
	public enum Type { Rotate, NearRotate, Scale, Color, Alpha }
	
	//-- data ---------------------------------------------------------------
	public String value = "0";
	/**
	 * Name passed to IParentFind to pick the actor whose params resolve value.
	 */
	public String valueActor = "";
	/**
	 * End colour parsed by Color.valueOf; it is used as written and is not looked up in params.
	 */
	public String hexColor = Color.WHITE.toString();
	public Type type = Type.Rotate;
	
	//-- main ---------------------------------------------------------------
	//create action or get action that exists
	public Action GetAction()
	{
		// Rotate and NearRotate share AcRotate, and the nearest flag set in SetAction is what
		// tells them apart. Any type not tested here falls through to AcAlpha.
		if (type != Type.Rotate && type != Type.NearRotate)
		{
			if (type == Type.Scale)
				return Actions.action(AcScale.class);
			if (type == Type.Color)
				return Actions.action(AcColor.class);
			return Actions.action(AcAlpha.class);
		}
		return Actions.action(AcRotate.class);
	}
	
	//called each time set new action
	public void SetAction(Action action)
	{
		// Resolved on every call, so a change to the named actor's params takes effect the next
		// time the action is set.
		IParam param = acIActor.IParentFind(valueActor).iParam;
		
		if (action instanceof AcRotate)
		{
			AcRotate ac = (AcRotate) action;
			// NearRotate only flags the action here; the angle itself is adjusted later in begin,
			// against the actor's rotation at that moment.
			ac.nearest = type == Type.NearRotate;
			ac.setRotation(param.XGetNumber(value).floatValue());
		}
		if (action instanceof ScaleToAction)
		{
			Vector2 vec = param.XGetVector2(value);
			((ScaleToAction) action).setScale(vec.x, vec.y);
		}
		// Only the end colour is set; ColorAction captures the start colour itself when it begins.
		if (action instanceof ColorAction)
			((ColorAction) action).setEndColor(Color.valueOf(hexColor));
		if (action instanceof AlphaAction)
			((AlphaAction) action).setAlpha(param.XGetNumber(value).floatValue());
		
		// Runs after the target is set. Every inner class extends TemporalAction, so the cast
		// holds for any action GetAction produced.
		super.SetAction((TemporalAction) action);
	}
	
	//-- utils ----------------------------------------------------------------
	public static class AcColor extends ColorAction implements BaseAction
	{
		//-- base ---------------------------------------------------------
		public void Init(IAction iAction)
		{
			BaseActionHelper.init(this, iAction);
		}
		
		/**
		 * Applies the end colour directly to the IActor rather than stepping the action, unlike
		 * Run in the other inner classes.
		 */
		public void Run()
		{
			GetIActor().SetColor(getEndColor());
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
			// scene2d passes a null actor when an action finishes or is removed, so this is where
			// the action is handed back through BaseActionHelper.free.
			if (actor == null)
				Free();
		}
		public void restart()
		{
			// Library state is reset first, then the shared helper resets this class's own data.
			super.restart();
			Restart();
		}
	}
	
	public static class AcAlpha extends AlphaAction implements BaseAction
	{
		//-- base ---------------------------------------------------------
		public void Init(IAction iAction)
		{
			BaseActionHelper.init(this, iAction);
		}
		
		public void Run()
		{
			// begin captures the start alpha and update(1) applies the end value at once, giving
			// the final state without waiting out the duration.
			begin();
			update(1);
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
		public void restart()
		{
			super.restart();
			Restart();
		}
	}
	
	public static class AcScale extends ScaleToAction implements BaseAction
	{
		//-- base ---------------------------------------------------------
		public void Init(IAction iAction)
		{
			BaseActionHelper.init(this, iAction);
		}
		
		public void Run()
		{
			// Same instant jump as AcAlpha.Run, applied to scale.
			begin();
			update(1);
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
		public void restart()
		{
			super.restart();
			Restart();
		}
	}
	
	public static class AcRotate extends RotateToAction implements BaseAction
	{
		public boolean nearest;
		
		//-- base ---------------------------------------------------------
		public void Init(IAction iAction)
		{
			BaseActionHelper.init(this, iAction);
		}
		
		public void Run()
		{
			// Goes through the overridden begin, so NearRotate's angle adjustment also applies to
			// the instant jump.
			begin();
			update(1);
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
		
		//-- main -----------------------------------------------------------
		protected void begin()
		{
			// The target must be adjusted before super.begin, which records the actor's current
			// rotation as the start.
			setRotation(GetNearDegree(getRotation()));
			super.begin();
		}
		
		//-- utils ----------------------------------------------------------
		private float GetNearDegree(float rotation)
		{
			if (!nearest)
				return rotation;
			
			float current = actor.getRotation();
			// Picks whichever of rotation, rotation+360 and rotation-360 is closest to the current
			// angle. Example: with target 10 and current 350, 10 is 340 away, 370 is 20 away and
			// -350 is 700 away, so 370 is chosen and the actor turns 20 degrees forward instead of
			// 340 back.
			return GetBestDegree(GetBestDegree(rotation, rotation + 360, current), rotation - 360, current);
		}
		private float GetBestDegree(float a, float b, float originValue)
		{
			// On equal distance b is returned.
			return Math.abs(a - originValue) < Math.abs(b - originValue) ? a : b;
		}
		
		//-- base -----------------------------------------------------------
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
		public void restart()
		{
			super.restart();
			Restart();
		}
	}

	@Override
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
}

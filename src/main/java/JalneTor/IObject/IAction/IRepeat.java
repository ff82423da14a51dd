/*
 * Repeats a group of child actions a set number of times, or without end, as one scene2d action.
 * SetAction builds a LocalAction whose delegate is a ParallelAction of every child. The
 * LocalAction restarts that delegate after each pass and publishes the current pass number to a
 * param named after this IRepeat. Run instead performs every pass at once, calling the IMulAction
 * run once per pass.
 */
package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;

import app.ui.ActionJsonWriter;
import app.ui.CountVarParser;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.JsonValue;

public class IRepeat extends IMulAction<IRepeat.LocalAction>
{
	/**
	 * Evaluated by GetInt as the pass count: a negative count repeats without end and 0 ends at
	 * once.
	 */
	public String value = "-1";

	//-- Return -------------------------------------------------------------
	private Action GetRepeatAction()
	{
		ParallelAction action = (ParallelAction) NewAction();
		
		// All children share one ParallelAction, so a pass ends only when every child has
		// finished.
		iMap.For(iAction -> action.addAction(iAction.Get()));
		return action;
	}

	private void SuperRun()
	{
		super.Run();
	}
	
	//-- abstracers ---------------------------------------------------------
	public Action Get()
	{
		return BaseGet();
	}

	public Action GetAction() {
		return Actions.action(LocalAction.class);
	}

	public void Run()
	{
		BaseRun();
	}

	@Override
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
	
	public void SetAction(LocalAction action)
	{
		action.iActor = acIActor;
		action.countVar = name;
		
		action.setCount(GetInt(value));
		action.setAction(GetRepeatAction());
	}
	
	//-- local action -------------------------------------------------------
	public static class LocalAction extends DelegateAction implements BaseAction {

		//-- var ----------------------------------------------------
		private IActor iActor;
		private String countVar;

		private boolean finished;
		/**
		 * Last pass number published; -1 means none yet, so the first act publishes 0.
		 */
		private int count = -1;
		
		private int executedCount;
		private int repeatCount;

		//-- main --------------------------------------------------------
		protected boolean delegate(float delta)
		{
			// With a negative repeatCount executedCount never grows, so this never holds and the
			// loop runs without end; with 0 it holds at once.
			if (executedCount == this.repeatCount)
				return true;

			RepeatCount();

			// A finished pass either ends the loop, when finish was called or the count is
			// reached, or restarts the delegate for the next pass. Example: a count of 2 ends
			// after the second completed pass, with executedCount at 2.
			if (action.act(delta))
			{
				if (finished)
					return true;

				if (this.repeatCount > 0) 
					executedCount++;

				if (executedCount == this.repeatCount)
					return true;

				if (action != null) 
					action.restart();
			}

			return false;
		}

		//-- utils ---------------------------------------------------------
		private void RepeatCount()
		{
			// Nothing is published for repeats without end.
			if (repeatCount < 0) 
				return;

			if (count == executedCount) 
				return;

			count = executedCount;
			
			if (repeatCount > 1)
				iActor.iParam.XPut_RunEvent(countVar, executedCount);
			else
			{
				// For counts of 0 or 1, the name is checked for a number. If one is found, it is
				// stripped from the name and that number is stored under the remaining key instead
				// of the pass index.
				int curNum = CountVarParser.parseNumber(countVar);
				
				if (curNum < 0)
					iActor.iParam.XPut_RunEvent(countVar, executedCount);
				else
					iActor.iParam.XPut_RunEvent(countVar.replace("" + curNum, ""), curNum);
			}
		}

		//-- public --------------------------------------------------------
		public void finish()
		{
			finished = true;
		}

		public void setCount(int count) 
		{
			this.repeatCount = count;
		}

		public int getCount ()
		{
			return this.repeatCount;
		}

		@Override
		public void restart ()
		{
			super.restart();
			executedCount = 0;
			count = -1;
			finished = false;
		}
		
		@Override
		public void setActor(Actor actor)
		{
			super.setActor(actor);
			
			if (actor == null)
				Free();
		}
		
		public void Run()
		{
			// Negative counts are skipped here, since an instant pass loop without end could not
			// return.
			if (repeatCount < 0)
				return;
			
			for (int i = 0; i < repeatCount; i++)
			{
				// The index is published before each pass so children can read it: a count of 3
				// gives 0, 1, 2.
				iActor.iParam.XPut_RunEvent(countVar, i);
				((IRepeat)GetData()).SuperRun();
			}
		}
		
		//-- base ----------------------------------------------------------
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
		public void Free()
		{
			BaseActionHelper.free(this);
		}
		
		public void Restart()
		{
			BaseActionHelper.restart(this);
		}
	}
}

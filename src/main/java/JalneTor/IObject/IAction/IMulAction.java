package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.function.Consumer;

/**
 * An action with child actions, played together, one after another, or at once.
 */
public class IMulAction<T extends Action> extends IAction<T>
{
	public enum RunType { Parallel, Sequence, Immediate }
	
	//-- data --------------------------------------------
	public RunType runType = RunType.Parallel;
	public IMap iMap = new IMap();
	
	@Override
	public void SetIActor(IActor iActor)
	{
		super.SetIActor(iActor);
		iMap.For(iAction -> iAction.SetIActor(iActor));
	}
	
	//-- main --------------------------------------------
	public Action NewAction()
	{
		if (runType == RunType.Sequence)
			return Actions.action(SequenceAction.class);
		return Actions.action(ParallelAction.class);
	}
	
	public Action Get()
	{
		if (runType == RunType.Immediate)
			return BaseGet();
		
		ParallelAction action = (ParallelAction) NewAction();
		iMap.For(iAction -> action.addAction(iAction.Get()));
		return action;
	}
	
	/**
	 * Runs the children now, in order.
	 */
	public void Run()
	{
		iMap.For(IAction::Run);
	}
	
	protected void IRun()
	{
		Run();
	}
	
	//-- event --------------------------------------------
	/**
	 * Does its own work when run; its children run on the actor it picks.
	 */
	public static class IEvent extends IMulAction<Action>
	{
		public void Run()
		{
			IRun();
		}
		
		protected void SuperRun(IActor iActor)
		{
			iMap.For(iAction ->
			{
				iAction.SetIActor(iActor);
				iAction.Run();
			});
		}
	}
	
	/**
	 * The child actions.
	 */
	public static class IMap extends Array<IAction>
	{
		public void For(Consumer<IAction> f)
		{
			for (IAction iAction : toArray(IAction.class))
				f.accept(iAction);
		}
		
		public int Size()
		{
			return size;
		}
	}
}

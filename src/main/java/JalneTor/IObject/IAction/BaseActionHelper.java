package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.IdentityMap;

/**
 * Keeps the IAction of each pooled action while the action is in use.
 */
public class BaseActionHelper
{
	private static final IdentityMap<Action, IAction> datas = new IdentityMap<>();
	
	public static void init(Action action, IAction iAction)
	{
		datas.put(action, iAction);
	}
	
	public static IAction getData(Action action)
	{
		return datas.get(action);
	}
	
	public static IActor getIActor(Action action)
	{
		return getData(action).acIActor;
	}
	
	public static Action getAction(Action action)
	{
		return action;
	}
	
	/**
	 * Applies the IAction's values again, so a restarted pass re-reads them. A pooled action
	 * being reset has no actor and is left alone.
	 */
	public static void restart(Action action)
	{
		IAction iAction = getData(action);
		if (iAction != null && action.getActor() != null)
			iAction.SetAction(action);
	}
	
	public static void free(Action action)
	{
		datas.remove(action);
	}
}

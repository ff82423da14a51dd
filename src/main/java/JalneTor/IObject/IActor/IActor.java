package JalneTor.IObject.IActor;

import JalneTor.IObject.IAction.IAction;
import JalneTor.IObject.IParam;

import app.ui.ReflectCopier;
import app.ui.StageManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

/**
 * Wraps a scene2d Actor with a name, params, components and named actions. The fields that are
 * not transient are the template's data, which Clone copies.
 */
public class IActor
{
	public String name = "";
	public IParam iParam = new IParam();
	public Components iComponents = new Components();
	public Array<IAction> iActions = new Array<>();
	
	//-- var --------------------------------------------
	protected transient Actor actor = NewActor();
	protected transient IGroup iParent;
	private transient IActor iRoot;
	
	protected Actor NewActor()
	{
		return new Actor();
	}
	
	//-- tree --------------------------------------------
	public Actor GetActor()
	{
		return actor;
	}
	
	public IGroup GetIParent()
	{
		return iParent;
	}
	
	public IGroup IGroup()
	{
		return (IGroup) this;
	}
	
	/**
	 * The screen group this actor belongs to. Null makes the actor its own root.
	 */
	public IActor GetIRoot()
	{
		return iRoot == null ? this : iRoot;
	}
	
	public void SetIRoot(IActor iRoot)
	{
		this.iRoot = iRoot;
	}
	
	public IActor IRootFind(String name)
	{
		return GetIRoot().IGroup().FindIActor(name);
	}
	
	/**
	 * An empty name gives this actor. Otherwise the nearest match: this actor, then each ancestor
	 * and its subtree in turn.
	 */
	public IActor IParentFind(String name)
	{
		if (name.isEmpty())
			return this;
		for (IActor next = this; next != null; next = next.iParent)
		{
			if (next.name.equals(name))
				return next;
			IActor found = next instanceof IGroup ? ((IGroup) next).FindIActor(name) : null;
			if (found != null)
				return found;
		}
		return null;
	}
	
	/**
	 * The names from the root down to this actor, joined by "/". With withRoot the names above the
	 * root are included too.
	 */
	public String GetLink(boolean withRoot)
	{
		if (iParent == null || (!withRoot && GetIRoot() == this))
			return name;
		return iParent.GetLink(withRoot) + "/" + name;
	}
	
	public Vector2 GetStagePosition(int align)
	{
		return StageManager.getStagePosition(actor, align);
	}
	
	//-- action --------------------------------------------
	public IAction GetIAction(String name)
	{
		for (IAction iAction : iActions)
			if (iAction.name.equals(name))
				return iAction;
		return null;
	}
	
	/**
	 * Runs the action of that name now. A name with no action does nothing.
	 */
	public void Run(String name)
	{
		IAction iAction = GetIAction(name);
		if (iAction != null)
			iAction.Run();
	}
	
	/**
	 * Plays the action of that name on the scene2d actor, over time.
	 */
	public void RunAction(String name)
	{
		IAction iAction = GetIAction(name);
		if (iAction != null)
			actor.addAction(iAction.Get());
	}
	
	public void Run(Runnable r, float delay)
	{
		actor.addAction(Actions.delay(delay, Actions.run(r)));
	}
	
	public void SetColor(Color color)
	{
		actor.setColor(color);
	}
	
	//-- life --------------------------------------------
	public IActor Clone()
	{
		return ReflectCopier.copy(this);
	}
	
	/**
	 * Wires the params and actions to this actor.
	 */
	public void Refresh()
	{
		actor.setName(name);
		iParam.SetIActor(this);
		for (IAction iAction : iActions)
			iAction.SetIActor(this);
	}
	
	/**
	 * Runs the dispose events of the params, stops the actions and takes the actor off the stage.
	 */
	public void Dispose()
	{
		iParam.Dispose();
		actor.clearActions();
		actor.remove();
	}
	
	/**
	 * Components by name.
	 */
	public static class Components extends ArrayMap<String, Object>
	{
		public <T> T Get(String name)
		{
			return (T) get(name);
		}
	}
}

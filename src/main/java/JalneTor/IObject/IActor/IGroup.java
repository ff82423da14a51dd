package JalneTor.IObject.IActor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.function.Consumer;

/**
 * An IActor over a scene2d Group, with its IActor children in order.
 */
public class IGroup extends IActor implements IFind
{
	public Array<IActor> iChildren = new Array<>();
	
	protected Actor NewActor()
	{
		return new Group();
	}
	
	@Override
	public IGroup IGroup()
	{
		return this;
	}
	
	public void ForIChild(Consumer<IActor> f)
	{
		for (IActor child : iChildren.toArray(IActor.class))
			f.accept(child);
	}
	
	public int GetIndex(IActor child)
	{
		return iChildren.indexOf(child, true);
	}
	
	/**
	 * The scene2d children, which may hold actors that are not IActors.
	 */
	public int GetChildrenSize()
	{
		return ((Group) actor).getChildren().size;
	}
	
	public int GetSize()
	{
		return iChildren.size;
	}
	
	public void AddIChild(IActor child)
	{
		iChildren.add(child);
		Wire(child);
	}
	
	/**
	 * A clone of the child template of that name, added to this group and refreshed.
	 */
	public IActor Obtain(String name)
	{
		for (IActor child : iChildren)
			if (child.name.equals(name))
			{
				IActor clone = child.Clone();
				AddIChild(clone);
				return clone;
			}
		return null;
	}
	
	/**
	 * Wires this group and then each child to this group and its root.
	 */
	@Override
	public void Refresh()
	{
		super.Refresh();
		for (IActor child : iChildren)
			Wire(child);
	}
	
	private void Wire(IActor child)
	{
		child.iParent = this;
		child.SetIRoot(GetIRoot());
		((Group) actor).addActor(child.actor);
		child.Refresh();
	}
	
	@Override
	public void Dispose()
	{
		for (IActor child : iChildren)
			child.Dispose();
		super.Dispose();
	}
}

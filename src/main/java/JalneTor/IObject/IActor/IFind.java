/*
 * Depth-first lookups through the IActor children of IGroup(), checking each child's own name
 * before searching inside it, so the first match in child order wins; the typed finders cast what
 * FindIActor returns.
 */
package JalneTor.IObject.IActor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Lookups by name in the subtree of IGroup(). A name that is not found gives null.
 */
public interface IFind
{
	IGroup IGroup();
	
	default IActor FindIActor(String name)
	{
		for (IActor child : IGroup().iChildren)
		{
			if (child.name.equals(name))
				return child;
			if (child instanceof IGroup)
			{
				IActor found = ((IGroup) child).FindIActor(name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
	
	default IGroup FindIGroup(String name)
	{
		return (IGroup) FindIActor(name);
	}
	
	default ITable FindITable(String name)
	{
		return (ITable) FindIActor(name);
	}
	
	default Actor FindActor(String name)
	{
		// A name not found makes FindIActor return null, so this call throws a
		// NullPointerException instead of returning null.
		return FindIActor(name).GetActor();
	}
	
	default Group FindGroup(String name)
	{
		return (Group) FindActor(name);
	}
}

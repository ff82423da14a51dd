package JalneTor.IObject.IActor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * An IGroup over a scene2d Table, whose children are read by index.
 */
public class ITable extends IGroup
{
	protected Actor NewActor()
	{
		return new Table();
	}
	
	public IActor GetIChild(int index)
	{
		return iChildren.get(index);
	}
}

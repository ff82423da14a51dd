package JalneTor.IObject.IActor;

/**
 * An IGroup whose children are read by index.
 */
public class ITable extends IGroup
{
	public IActor GetIChild(int index)
	{
		return iChildren.get(index);
	}
}

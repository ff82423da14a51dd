package JalneTor.IObject;

import JalneTor.IObject.IActor.IActor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.function.Consumer;

/**
 * An actor's params: values by key, change events per key, named runnables and dispose events.
 * Only dataMap is template data; the rest is wired at run time.
 */
public class IParam
{
	public ArrayMap<String, Object> dataMap = new ArrayMap<>();
	
	//-- var --------------------------------------------
	private transient IActor iActor;
	private transient ObjectMap<String, Runnable> runMap = new ObjectMap<>();
	private transient ObjectMap<String, OrderedMap<String, Runnable>> eventMap = new ObjectMap<>();
	private transient OrderedMap<String, Array<Runnable>> disposeMap = new OrderedMap<>();
	
	//-- value --------------------------------------------
	public <T> T Get(String key)
	{
		return (T) dataMap.get(key);
	}
	
	/**
	 * def stands in for a missing key and for a null value.
	 */
	public <T> T Get(String key, T def)
	{
		Object value = dataMap.get(key);
		return value == null ? def : (T) value;
	}
	
	public boolean Has(String key)
	{
		return dataMap.containsKey(key);
	}
	
	public void XPut(String key, Object value)
	{
		dataMap.put(key, value);
	}
	
	/**
	 * Writes only a key that exists.
	 */
	public void XSet(String key, Object value)
	{
		if (Has(key))
			XPut(key, value);
	}
	
	/**
	 * A missing key counts 0. Two ints give an int, ints and longs a long, anything else a float.
	 */
	public void XAdd(String key, Number value)
	{
		Number old = Get(key, 0);
		if (old instanceof Integer && value instanceof Integer)
			XPut(key, old.intValue() + value.intValue());
		else if ((old instanceof Integer || old instanceof Long) && (value instanceof Integer || value instanceof Long))
			XPut(key, old.longValue() + value.longValue());
		else
			XPut(key, old.floatValue() + value.floatValue());
	}
	
	public void XPut_RunEvent(String key, Object value)
	{
		XPut(key, value);
		RunEvent(key);
	}
	
	public void XSet_RunEvent(String key, Object value)
	{
		XSet(key, value);
		RunEvent(key);
	}
	
	public void XAdd_RunEvent(String key, Number value)
	{
		XAdd(key, value);
		RunEvent(key);
	}
	
	//-- expression --------------------------------------------
	public Number XGetNumber(String stValue)
	{
		return new IVarPlus(this).GetNumber(stValue);
	}
	
	public String XGetString(String stValue)
	{
		return new IVarPlus(this).GetString(stValue);
	}
	
	public Vector2 XGetVector2(String stValue)
	{
		return new IVarPlus(this).GetVector2(stValue, null);
	}
	
	//-- event --------------------------------------------
	public void SetChangeEvent(String key, String name, Runnable r)
	{
		if (!eventMap.containsKey(key))
			eventMap.put(key, new OrderedMap<>());
		eventMap.get(key).put(name, r);
	}
	
	public void RemoveEvent(String key, String name)
	{
		if (eventMap.containsKey(key))
			eventMap.get(key).remove(name);
	}
	
	/**
	 * Runs a copy of the list, so a handler may add or remove events of the same key.
	 */
	public void RunEvent(String key)
	{
		if (eventMap.containsKey(key))
			for (Runnable r : eventMap.get(key).values().toArray())
				r.run();
	}
	
	public void SetRun(String name, Runnable r)
	{
		runMap.put(name, r);
	}
	
	public Runnable GetRun(String name)
	{
		return runMap.get(name);
	}
	
	public void Run(String name)
	{
		Runnable r = runMap.get(name);
		if (r != null)
			r.run();
	}
	
	/**
	 * f gets the actor that owns these params.
	 */
	public <T extends IActor> void SetRun1(String name, Consumer<T> f)
	{
		SetRun(name, () -> f.accept((T) iActor));
	}
	
	/**
	 * Every event set under a name is kept, and all run when the actor is disposed.
	 */
	public void SetDisposeEvent(String name, Runnable r)
	{
		if (!disposeMap.containsKey(name))
			disposeMap.put(name, new Array<>());
		disposeMap.get(name).add(r);
	}
	
	public void Dispose()
	{
		for (Array<Runnable> list : disposeMap.values().toArray())
			for (Runnable r : list)
				r.run();
		disposeMap.clear();
	}
	
	/**
	 * Runs the handler that the platform put in these params under command, if there is one.
	 */
	public void runSdk(String command)
	{
		Runnable r = Get(command);
		if (r != null)
			r.run();
	}
	
	public IActor GetIActor()
	{
		return iActor;
	}
	
	public void SetIActor(IActor iActor)
	{
		this.iActor = iActor;
	}
}

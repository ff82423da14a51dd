/*
 * Writes a value into a parameter store of an actor or of the global game data, optionally keeping
 * it in sync with its source or persisting it as a preference. IRun first resolves the target
 * store, the key and the source store through InitParam. It then evaluates the value from stValue
 * according to valueType and applies it according to setType. Local and Global targets can be
 * re-written whenever the source changes, while Pref targets are loaded from or saved to stored
 * preferences and saved again on every change.
 */
package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IParam;
import JalneTor.IObject.IVarPlus;

import app.ui.ActionJsonWriter;
import app.ui.GameData;
import app.ui.ScreenPanel;

import com.badlogic.gdx.utils.JsonValue;

public class IPutX extends IAction
{
	public enum ParamType { Local, Global, Pref }
	public enum ValueType { Object, Number, String, Bool, Vector2, IActor, IComp }
	
	public enum SetType { Put, Put_RunEvent, Set, Set_RunEvent, Add, Add_RunEvent, RemoveEvent }
	
	//-- data --------------------------------------------
	public boolean connectWithValue; //this <--> value
	public ParamType paramType = ParamType.Local;
	public ValueType valueType = ValueType.Number;
	public SetType setType = SetType.Put;
	
	public String note() { return "stValue=null -> return null"; }
	
	public String param = ""; //key cua param can set gia tri
	public String stValue = ""; //key cua param de tinh gia tri
	
	public String paramActor = "";
	public String valueActor = "";
	
	public String paramScreen = ""; //neu = then find trong screen, neu ko = find trong actor
	public String valueScreen = "";
	
	//-- var --------------------------------------------
	private transient IParam iParam;
	private transient String paramKey;
	private transient IParam iParamValue;
	
	//-- private -------------------------------------------
	private IActor GetIActor(String actorName, String screenName)
	{
		// With no screen name the actor is looked up from this action's actor; otherwise it is
		// looked up inside the named screen's group, creating the screen if needed.
		if (screenName.isEmpty())
			return acIActor.IParentFind(GetString(actorName));
		
		ScreenPanel panel = ScreenPanel.getOrCreate(GetString(screenName));
		return panel.group.IParentFind(GetString(actorName));
	}
	
	private Object GetValueObject(IVarPlus iVar)
	{
		// The literal text null yields a null value, and this is checked before valueType.
		if (stValue.equals("null"))
			return null;
		
		switch (valueType)
		{
			case Number: return iVar.GetNumber(stValue);
			case String: return iVar.GetString(stValue);
			// Odd numbers are true: 3 gives true and 2 gives false. In Java -3 % 2 is -1, so a
			// negative odd number gives false.
			case Bool: return iVar.GetNumber(stValue).intValue() % 2 == 1;
			case Vector2: return iVar.GetVector2(stValue, connectWithValue ? this.name : null);
			// IActor and IComp use stValue directly as a name instead of evaluating it.
			case IActor: return iParamValue.GetIActor().IParentFind(stValue);
			case IComp: return iParamValue.GetIActor().iComponents.Get(stValue);
			// Object: stValue is evaluated to a key, and that key's entry in the source store is
			// returned.
			default: return iParamValue.Get(iVar.GetString(stValue));
		}
	}
	
	private void InitParam()
	{
		iParam = GetIActor(paramActor, paramScreen).iParam;
		
		//Global, Pref: key lay tu param local, gia tri ghi vao param global
		switch (paramType)
		{
			case Local:
				paramKey = iParam.XGetString(param);
				iParamValue = GetIActor(valueActor, valueScreen).iParam;
				break;
				
			case Global: case Pref:
				// The key is read from the resolved actor's params before the target is swapped to
				// the global store.
				paramKey = iParam.XGetString(param);
				iParam = GameData.globalParam;
				iParamValue = GetIActor(valueActor, valueScreen).iParam;
				break;
		}
	}
	
	private void SetType(IVarPlus iVar)
	{
		Object value = GetValueObject(iVar);
		
		switch (setType)
		{
			case Put: iParam.XPut(paramKey, value); break;
			case Put_RunEvent: iParam.XPut_RunEvent(paramKey, value); break;
			case Set: iParam.XSet(paramKey, value); break;
			case Set_RunEvent: iParam.XSet_RunEvent(paramKey, value); break;
			// Add modes need a Number value and RemoveEvent needs a String; any other valueType
			// fails the cast.
			case Add: iParam.XAdd(paramKey, (Number)value); break;
			case Add_RunEvent: iParam.XAdd_RunEvent(paramKey, (Number)value); break;
			case RemoveEvent: iParam.RemoveEvent(paramKey, (String)value); break;
		}
	}
	
	protected void IRun()
	{
		// Must run first, because SetType and the IVarPlus built next both read the fields it
		// sets.
		InitParam();
		IVarPlus iVar = new IVarPlus(iParamValue);
		
		switch (paramType)
		{
			case Local: case Global:
				SetType(iVar);
				
				//params chi ho tro vs Num va String
				if (connectWithValue)
				switch (valueType)
				{
					case Number: case String:
						// Registered under this action's name; each run refreshes iVar, then
						// re-evaluates the value and writes it again.
						iParam.SetRun(name, () -> { iVar.CallBack(); SetType(iVar); });
						iVar.InitEvent(stValue, name, paramKey, iParam);
						break;
				}
				break;
				
			case Pref:
				// Pref ignores setType. The evaluated value is put first, then replaced by a
				// stored preference if one exists; otherwise it is saved as the first stored
				// value.
				GameData.globalParam.XPut(paramKey, GetValueObject(iVar));
				
				if (GameData.hasPref(paramKey))
					 GameData.globalParam.XPut(paramKey, GameData.loadPref(paramKey));
				else GameData.savePref(paramKey, GameData.globalParam.Get(paramKey));
				
				//set call back again
				String key = paramKey;
				GameData.globalParam.SetChangeEvent(key, name, () -> GameData.savePref(key, GameData.globalParam.Get(key)));
				break;
		}
	}

	@Override
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
}

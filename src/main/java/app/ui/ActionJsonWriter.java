/*
 * Serializes an IAction as a difference from a fresh instance of the same class taken from
 * ReflectCopier, with nested actions written through their own ToJson.
 */
package app.ui;

import JalneTor.IObject.IAction.IAction;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.Field;

/**
 * Writes an action as JSON: its class name and each field that differs from a fresh instance.
 */
public class ActionJsonWriter {

    public static JsonValue write(IAction action) {
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        json.addChild("class", new JsonValue(ReflectCopier.nameOf(action.getClass())));
        Object fresh = ReflectCopier.getSingleton(action.getClass());
        for (Field f : ReflectCopier.getAccessibleFields(action.getClass()).values()) {
            Object value = ReflectCopier.readField(f, action);
            // A field is written only when its value differs from the fresh instance's, so the
            // output holds just what the template changed.
            if (!ReflectCopier.equalNullSafe(value, ReflectCopier.readField(f, fresh)))
                json.addChild(f.getName(), toJson(value));
        }
        return json;
    }

    private static JsonValue toJson(Object value) {
        // Any Array field is treated as a list of child actions, such as an IMulAction's iMap;
        // each element is cast to IAction and written recursively.
        if (value instanceof Array<?> children) {
            JsonValue array = new JsonValue(JsonValue.ValueType.array);
            for (Object child : children)
                array.addChild(((IAction) child).ToJson());
            return array;
        }
        if (value instanceof Enum)
            return new JsonValue(value.toString());
        return ReflectCopier.wrap(value);
    }
}

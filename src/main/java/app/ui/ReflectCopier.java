/*
 * Deep-copies and compares object graphs by reflection, treating boxed and primitive numbers,
 * booleans and strings as immutable value types that are shared rather than copied. copy and
 * copyAs make a destination and pass it to copyInto, which handles arrays, value types, enums,
 * libGDX Array and ArrayMap on their own, and otherwise copies each serializable field, reusing
 * the destination's current field object when its class matches. Field maps and singletons are
 * cached in maps owned by the single instance, so a ReflectCopier must be constructed before
 * getFields, getAccessibleFields, getSingleton or addChangeListener run. The static valueKinds
 * table drives parsing, default values and JsonValue wrapping.
 */
package app.ui;

import com.badlogic.gdx.utils.reflect.ArrayReflection;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

public class ReflectCopier {

    /**
     * The kind that parseString, defaultValue and wrap switch on; each registered class maps to
     * one kind.
     */
    public static enum ValueKind {
        Bool, Integer, Float, Long, Double, String;
    }

    /**
     * Set by the constructor, so the last ReflectCopier built owns every cache that the static
     * methods read.
     */
    public static ReflectCopier instance;

    public ReflectCopier() {
        instance = this;
    }

    /**
     * Registered value types get their default. Enums get their first constant. Anything else goes
     * through ClassReflection, with a second attempt if the first one throws.
     */
    public static <T> T newInstance(Class<T> clazz) {
        if (isValueType(clazz))
            return (T) defaultValue(clazz);
        try {
            if (ClassReflection.isAssignableFrom(Enum.class, clazz)) {
                // A constant with its own body is an anonymous subclass whose getEnumConstants is
                // null, so its declaring enum class supplies the constants.
                if (clazz.getEnumConstants() == null)
                    clazz = (Class<T>) clazz.getSuperclass();
                return clazz.getEnumConstants()[0];
            }
            return ClassReflection.newInstance(clazz);
        } catch (Exception ex) {
            try {
                // Second attempt through the declared no-arg constructor, made accessible so a
                // private constructor can still be used.
                Constructor ctor = ClassReflection.getDeclaredConstructor(clazz);
                ctor.setAccessible(true);
                return (T) ctor.newInstance();
            } catch (SecurityException ignored) {
            } catch (ReflectionException ignored) {
                // The message is chosen by why construction failed; the first exception is kept as
                // the cause.
                if (clazz.isArray())
                    throw new com.badlogic.gdx.utils.SerializationException("Encountered JSON object when expected array of type: " + clazz.getName(), ex);
                else if (ClassReflection.isMemberClass(clazz) && !ClassReflection.isStaticClass(clazz))
                    throw new com.badlogic.gdx.utils.SerializationException("Class cannot be created (non-static member class): " + clazz.getName(), ex);
                else
                    throw new com.badlogic.gdx.utils.SerializationException("Class cannot be created (missing no-arg constructor): " + clazz.getName(), ex);
            } catch (Exception other) {
                // Other failures replace the original cause; a SecurityException falls through
                // with the first exception as the cause.
                ex = other;
            }
            throw new com.badlogic.gdx.utils.SerializationException("Error constructing instance of class: " + clazz.getName(), ex);
        }
    }

    /**
     * The target is kept only when its class equals src's class exactly; a null target, or a
     * subclass or superclass, gets a fresh instance of src's class.
     */
    private static Object reuseOrCreate(Object target, Object src) {
        if (target == null || !target.getClass().equals(src.getClass()))
            return newInstance(src.getClass());
        return target;
    }

    /**
     * Any exception from the set is discarded, so the field keeps its old value.
     */
    public static void setValueQuietly(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * The kind comes from valueType, so an unregistered class gives null and switching on null
     * throws NullPointerException; bad numeric text throws NumberFormatException from valueOf. For
     * example, ("3.5", Float.class) gives 3.5f.
     */
    public static <T> T parseString(String input, Class<T> valueType) {
        return switch (valueKinds.get(valueType)) {
            case Bool -> (T) (Object) Boolean.valueOf(input);
            case Integer -> (T) (Object) Integer.valueOf(input);
            case Float -> (T) (Object) Float.valueOf(input);
            case Long -> (T) (Object) Long.valueOf(input);
            case Double -> (T) (Object) Double.valueOf(input);
            default -> (T) input;
        };
    }

    /**
     * The parse uses def's runtime class, so def must be non-null; for example ("12", 5) parses as
     * Integer and gives 12. Platform.tryGet is given def as the second supplier.
     */
    public static <T> T parseOrDefault(String input, T def) {
        return Platform.tryGet(() -> (T) parseValue(input, def), () -> def);
    }

    /**
     * Value types compare with equals; any other object is compared one level deep by fieldsEqual,
     * whose field values are compared with equals and not recursively.
     */
    public static boolean sameValues(Object a, Object b) {
        if (a == null && b == null)
            return true;
        else if (a == null || b == null)
            return false;
        return isValueType(a.getClass()) ? a.equals(b) : fieldsEqual(a, b);
    }

    private static Object parseValue(String s, Object def) {
        return parseString(s, def.getClass());
    }

    //region Check diff value
    private static boolean fieldsEqual(Object obj, Object copy) {
        var clazz = obj.getClass();
        // Objects of different exact classes are never equal, even when one extends the other.
        if (!clazz.equals(copy.getClass()))
            return false;
        for (var f : getAccessibleFields(clazz).values().toArray())
            if (!equalNullSafe(readField(f, obj), readField(f, copy)))
                return false;
        return true;
    }
    //endregion

    public static ObjectMap<String, Field> getFields(Class clazz) {
        // The first call for a class builds the map and makes each field accessible so private
        // fields can be read; later calls return the cached map.
        if (instance.fieldCache.containsKey(clazz))
            return instance.fieldCache.get(clazz);
        ObjectMap<String, Field> fieldMap = new OrderedMap<>();
        for (var field : getFieldList(clazz)) {
            if (!field.isAccessible())
                field.setAccessible(true);
            // A subclass field that shadows a superclass field of the same name replaces its
            // entry, so only the subclass field stays.
            fieldMap.put(field.getName(), field);
        }
        instance.fieldCache.put(clazz, fieldMap);
        return fieldMap;
    }

    private static com.badlogic.gdx.utils.Array<Field> getFieldList(Class clazz) {
        var classHierarchy = new com.badlogic.gdx.utils.Array<Class>();
        // Classes are collected from the subclass upward, then read in reverse so base-class
        // fields come first; for C extends B extends A the order is A's, B's, then C's fields.
        for (Class next = clazz; next != Object.class; next = next.getSuperclass())
            classHierarchy.add(next);
        var allFields = new com.badlogic.gdx.utils.Array<Field>();
        for (int i = classHierarchy.size - 1; i >= 0; i--)
            allFields.addAll(ClassReflection.getDeclaredFields(classHierarchy.get(i)));
        return allFields;
    }

    public static ValueKind kindOf(Object obj) {
        return valueKinds.get(obj.getClass());
    }

    /**
     * Names registered in classByName are answered first; on a lookup failure the trace is printed
     * and null is returned.
     */
    public static Class classForName(String clazz) {
        var ret = classByName.get(clazz);
        if (ret != null)
            return ret;
        try {
            return ClassReflection.forName(clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only fields passing isSerializable, in getFields order, kept in a second cache; these are
     * the fields copied and compared.
     */
    public static ObjectMap<String, Field> getAccessibleFields(Class clazz) {
        if (instance.accessibleFieldCache.containsKey(clazz))
            return instance.accessibleFieldCache.get(clazz);
        var map = new OrderedMap<String, Field>();
        for (var f : getFields(clazz).values())
            if (isSerializable(f))
                map.put(f.getName(), f);
        instance.accessibleFieldCache.put(clazz, map);
        return map;
    }

    /**
     * One lazily created instance per class, built through newInstance and reused on every later
     * call.
     */
    public static Object getSingleton(Class clazz) {
        if (instance.singletons.containsKey(clazz))
            return instance.singletons.get(clazz);
        Object obj = newInstance(clazz);
        instance.singletons.put(clazz, obj);
        return obj;
    }

    public static Field getField(Class clazz, String name) {
        return getFields(clazz).get(name);
    }

    /**
     * Classes without a registered name fall back to their JVM name.
     */
    public static String nameOf(Class clazz) {
        var name = nameByClass.get(clazz);
        if (name == null)
            return clazz.getName();
        return name;
    }

    /**
     * Failures give null, so a read error looks the same as a null field.
     */
    public static <T> T readField(Field f, Object obj) {
        try {
            return (T) f.get(obj);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * An unknown name gives a null field, whose read fails and returns null.
     */
    public static <T> T getValue(String name, Object obj) {
        return readField(getField(obj.getClass(), name), obj);
    }

    public static boolean isValueType(Class clazz) {
        return valueKinds.containsKey(clazz);
    }

    /**
     * Interfaces and anonymous classes are rejected, so fields declared with such types are
     * neither copied nor compared.
     */
    public static boolean isInstantiable(Class type) {
        if (type == com.badlogic.gdx.utils.ArrayMap.class || type == com.badlogic.gdx.utils.Array.class)
            return true;
        if (type.isInterface())
            return false;
        if (type.isAnonymousClass())
            return false;
        return true;
    }

    /**
     * Transient, static and synthetic fields are left out, as are fields whose declared type fails
     * isInstantiable.
     */
    public static boolean isSerializable(Field f) {
        if (f.isTransient())
            return false;
        if (f.isStatic())
            return false;
        if (f.isSynthetic())
            return false;
        if (!isInstantiable(f.getType()))
            return false;
        return true;
    }

    /**
     * The class must be registered in valueKinds; the String kind gives an empty string.
     */
    public static Object defaultValue(Class clazz) {
        return switch (valueKinds.get(clazz)) {
            case Bool -> false;
            case Integer -> 0;
            case Float -> 0f;
            case Long -> 0L;
            case Double -> 0.0;
            default -> "";
        };
    }

    private static final ObjectMap<String, Class> classByName = new ObjectMap<>();
    private static final ObjectMap<Class, String> nameByClass = new ObjectMap<>();
    /**
     * Boxed and primitive forms are both registered so field types and runtime values resolve
     * alike; Short, Byte and Character are absent and are handled as objects.
     */
    protected static final ObjectMap<Class, ValueKind> valueKinds = new ObjectMap<>();

    static {
        valueKinds.put(Boolean.class, ValueKind.Bool);
        valueKinds.put(Integer.class, ValueKind.Integer);
        valueKinds.put(Float.class, ValueKind.Float);
        valueKinds.put(Long.class, ValueKind.Long);
        valueKinds.put(Double.class, ValueKind.Double);
        valueKinds.put(String.class, ValueKind.String);
        valueKinds.put(float.class, ValueKind.Float);
        valueKinds.put(int.class, ValueKind.Integer);
        valueKinds.put(boolean.class, ValueKind.Bool);
        valueKinds.put(long.class, ValueKind.Long);
        valueKinds.put(double.class, ValueKind.Double);
    }

    private final ObjectMap<Class, Object> singletons = new ObjectMap<>();
    private final ObjectMap<Class, ObjectMap<String, Field>> fieldCache = new ObjectMap<>();
    private final ObjectMap<Class, ObjectMap<String, Field>> accessibleFieldCache = new ObjectMap<>();
    /**
     * Identity maps keyed by target, then by obj, so equal but distinct objects keep separate
     * listeners.
     */
    private final IdentityMap<Object, IdentityMap<Object, Callbacks.ChangeListener<Object>>> changeListeners = new IdentityMap<>();

    /**
     * One listener per target and obj pair; adding again for the same pair replaces the earlier
     * one.
     */
    public static void addChangeListener(Object target, Object obj, Callbacks.ChangeListener<Object> method) {
        if (instance.changeListeners.get(target) == null)
            instance.changeListeners.put(target, new IdentityMap<>());
        instance.changeListeners.get(target).put(obj, method);
    }

    //region New Values
    public static JsonValue wrap(Object value) {
        // The value's runtime class must be registered; the String kind is cast to String.
        return switch (valueKinds.get(value.getClass())) {
            case Bool -> new JsonValue((Boolean) value);
            case Integer -> new JsonValue((Integer) value);
            case Float -> new JsonValue((Float) value);
            case Long -> new JsonValue((Long) value);
            case Double -> new JsonValue((Double) value);
            default -> new JsonValue((String) value);
        };
    }

    /**
     * dst is cleared and refilled with a deep copy of each element of src.
     */
    private static com.badlogic.gdx.utils.Array copyList(com.badlogic.gdx.utils.Array dst, com.badlogic.gdx.utils.Array src) {
        dst.clear();
        for (Object next : src)
            dst.add(copy(next));
        return dst;
    }

    /**
     * Keys are shared with src; only the values are deep-copied.
     */
    private static com.badlogic.gdx.utils.ArrayMap copyMap(com.badlogic.gdx.utils.ArrayMap dst, com.badlogic.gdx.utils.ArrayMap src) {
        dst.clear();
        for (Object key : src.keys()) {
            var value = src.get(key);
            dst.put(key, copy(value));
        }
        return dst;
    }

    private static Object copyArray(Object src) {
        // A new array of src's length, since an array class has no constructor. Each element is
        // deep-copied, and null elements stay null.
        int length = ArrayReflection.getLength(src);
        var dst = ArrayReflection.newInstance(src.getClass().getComponentType(), length);
        for (int i = 0; i < length; i++)
            ArrayReflection.set(dst, i, copyInto(null, ArrayReflection.get(src, i)));
        return dst;
    }

    /**
     * The copy has src's runtime class.
     */
    public static <T> T copy(Object src) {
        return (T) copyAs(src, src.getClass());
    }

    public static <T> T copyAs(Object src, Class<T> clazz) {
        // Value types are immutable, so the same object is returned.
        if (isValueType(src.getClass()))
            return (T) src;
        // copyInto swaps this instance for one of src's class when clazz differs from it.
        var dstObj = (T) newInstance(clazz);
        return copyInto(dstObj, src);
    }

    /**
     * Order matters: null is checked before getClass, and arrays go first because newInstance
     * cannot build them. Value types and enums return src itself; Array and ArrayMap are refilled
     * in the reused or new destination.
     */
    private static <T> T copyInto(Object dstObj, Object src) {
        if (src == null)
            return null;
        if (src.getClass().isArray())
            return (T) copyArray(src);
        dstObj = reuseOrCreate(dstObj, src);
        if (isValueType(dstObj.getClass()))
            return (T) src;
        if (dstObj instanceof Enum)
            return (T) src;
        if (dstObj instanceof com.badlogic.gdx.utils.Array c)
            return (T) copyList(c, (com.badlogic.gdx.utils.Array) src);
        if (dstObj instanceof com.badlogic.gdx.utils.ArrayMap m)
            return (T) copyMap(m, (com.badlogic.gdx.utils.ArrayMap) src);
        copyFields(dstObj, src);
        return (T) dstObj;
    }

    private static void copyFields(Object dst, Object src) {
        // Each field whose dst and src values are equal is skipped; otherwise the dst value is
        // passed as the reuse target, so a nested object of the same class is updated in place
        // rather than replaced.
        var fields = getAccessibleFields(dst.getClass()).values().toArray();
        for (var f : fields) {
            var dstFieldValue = readField(f, dst);
            var srcFieldValue = readField(f, src);
            if (equalNullSafe(dstFieldValue, srcFieldValue))
                continue;
            setValueQuietly(f, dst, copyInto(dstFieldValue, srcFieldValue));
        }
    }

    /**
     * Two nulls are equal and a single null is not; otherwise a's equals decides, which is
     * identity for classes that do not override it.
     */
    public static boolean equalNullSafe(Object a, Object b) {
        if (a == null && b == null)
            return true;
        else if (a == null || b == null)
            return false;
        return a.equals(b);
    }
    //endregion
}

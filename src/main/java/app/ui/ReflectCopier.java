package app.ui;

import D0.b_2;
import D0.c;
import D0.d;
import D0.f_2;

import com.badlogic.gdx.utils.H_2;
import com.badlogic.gdx.utils.J_2;
import com.badlogic.gdx.utils.r_2;
import com.badlogic.gdx.utils.y_2;

/**
 * Copies and compares objects field by field through reflection. Static methods reach their caches
 * through the single instance set in the constructor, so one ReflectCopier must be built before
 * getFields, getAccessibleFields or getSingleton is called.
 */
public class ReflectCopier {

    public static enum ValueKind {
        Bool, Integer, Float, Long, Double, String;
    }

    public static ReflectCopier instance;

    public ReflectCopier() {
        instance = this;
    }

    /**
     * Registered value types get their default. Enums get their first constant. Anything else goes
     * through b_2, with a second attempt if the first one throws.
     */
    public static <T> T newInstance(Class<T> clazz) {
        if (isValueType(clazz))
            return (T) defaultValue(clazz);
        try {
            if (b_2.g(Enum.class, clazz)) {
                // An enum constant that has its own body is an anonymous subclass whose
                // getEnumConstants returns null, so the declaring enum is used instead.
                if (clazz.getEnumConstants() == null)
                    clazz = (Class<T>) clazz.getSuperclass();
                return clazz.getEnumConstants()[0];
            }
            return b_2.k(clazz);
        } catch (Exception ex) {
            try {
                c ctor = b_2.c(clazz);
                ctor.c(true);
                return (T) ctor.b();
            } catch (SecurityException ignored) {
            } catch (f_2 ignored) {
                // The message is chosen by the shape of the class, so arrays, non-static member
                // classes and other classes each report a different cause.
                if (clazz.isArray())
                    throw new com.badlogic.gdx.utils.T_2("Encountered JSON object when expected array of type: " + clazz.getName(), ex);
                else if (b_2.i(clazz) && !b_2.j(clazz))
                    throw new com.badlogic.gdx.utils.T_2("Class cannot be created (non-static member class): " + clazz.getName(), ex);
                else
                    throw new com.badlogic.gdx.utils.T_2("Class cannot be created (missing no-arg constructor): " + clazz.getName(), ex);
            } catch (Exception other) {
                // The later exception replaces the original as the cause of the final error.
                ex = other;
            }
            throw new com.badlogic.gdx.utils.T_2("Error constructing instance of class: " + clazz.getName(), ex);
        }
    }

    /**
     * A target is reused only when its runtime class is exactly that of src. A subclass or another
     * type is replaced, so copied fields always match src.
     */
    private static Object reuseOrCreate(Object target, Object src) {
        if (target == null || !target.getClass().equals(src.getClass()))
            return newInstance(src.getClass());
        return target;
    }

    /**
     * Failures are swallowed, so the field keeps its previous value.
     */
    public static void setValueQuietly(d f, Object target, Object value) {
        try {
            f.k(target, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Boolean.valueOf gives false for anything but "true" in any case. The number parsers throw
     * NumberFormatException on malformed text.
     */
    public static <T> T parseString(String input, Class<T> valueType) {
        return switch (valueKinds.i(valueType)) {
            case Bool -> (T) (Object) Boolean.valueOf(input);
            case Integer -> (T) (Object) Integer.valueOf(input);
            case Float -> (T) (Object) Float.valueOf(input);
            case Long -> (T) (Object) Long.valueOf(input);
            case Double -> (T) (Object) Double.valueOf(input);
            default -> (T) input;
        };
    }

    /**
     * The runtime class of def picks the parse type, and def is also what the fallback supplier
     * returns.
     */
    public static <T> T parseOrDefault(String input, T def) {
        return Platform.tryGet(() -> (T) parseValue(input, def), () -> def);
    }

    public static boolean sameValues(Object a, Object b) {
        if (a == null && b == null)
            return true;
        else if (a == null || b == null)
            return false;
        // Each field is compared with equals. Nested objects are not walked unless their own
        // equals does so.
        return fieldsEqual(a, b);
    }

    private static Object parseValue(String s, Object def) {
        return parseString(s, def.getClass());
    }

    //region Check diff value
    private static boolean fieldsEqual(Object obj, Object copy) {
        var clazz = obj.getClass();
        // Objects of different runtime classes never count as equal, even with equal fields.
        if (!clazz.equals(copy.getClass()))
            return false;
        for (var f : getAccessibleFields(clazz).B().i())
            if (!equalNullSafe(readField(f, obj), readField(f, copy)))
                return false;
        return true;
    }
    //endregion

    public static H_2<String, d> getFields(Class clazz) {
        // The map is built once per class and the same map is returned on every later call.
        if (instance.fieldCache.b(clazz))
            return instance.fieldCache.i(clazz);
        H_2<String, d> fieldMap = new J_2<>();
        for (var field : getFieldList(clazz)) {
            if (!field.f())
                field.l(true);
            fieldMap.v(field.d(), field);
        }
        instance.fieldCache.v(clazz, fieldMap);
        return fieldMap;
    }

    private static com.badlogic.gdx.utils.c<d> getFieldList(Class clazz) {
        var classHierarchy = new com.badlogic.gdx.utils.c<Class>();
        // The walk stops before Object, so fields declared on Object are never included.
        for (Class next = clazz; next != Object.class; next = next.getSuperclass())
            classHierarchy.a(next);
        var allFields = new com.badlogic.gdx.utils.c<d>();
        // Classes are read back in reverse, so superclass fields come before subclass fields.
        for (int i = classHierarchy.b - 1; i >= 0; i--)
            allFields.g(b_2.d(classHierarchy.get(i)));
        return allFields;
    }

    public static ValueKind kindOf(Object obj) {
        return valueKinds.i(obj.getClass());
    }

    public static Class classForName(String clazz) {
        var ret = classByName.i(clazz);
        if (ret != null)
            return ret;
        try {
            return b_2.a(clazz);
        } catch (Exception ex) {
            // Failures are printed and turned into null, so callers must handle a null class.
            ex.printStackTrace();
        }
        return null;
    }

    public static H_2<String, d> getAccessibleFields(Class clazz) {
        if (instance.accessibleFieldCache.b(clazz))
            return instance.accessibleFieldCache.i(clazz);
        var map = new J_2<String, d>();
        for (var f : getFields(clazz).B())
            if (isSerializable(f))
                map.v(f.d(), f);
        instance.accessibleFieldCache.v(clazz, map);
        return map;
    }

    /**
     * One lazily created instance per class, kept for the life of this ReflectCopier.
     */
    public static Object getSingleton(Class clazz) {
        if (instance.singletons.b(clazz))
            return instance.singletons.i(clazz);
        Object obj = newInstance(clazz);
        instance.singletons.v(clazz, obj);
        return obj;
    }

    public static d getField(Class clazz, String name) {
        return getFields(clazz).i(name);
    }

    public static String nameOf(Class clazz) {
        var name = nameByClass.i(clazz);
        // Classes without a registered name fall back to their JVM name.
        if (name == null)
            return clazz.getName();
        return name;
    }

    public static <T> T readField(d f, Object obj) {
        try {
            return (T) f.a(obj);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static <T> T getValue(String name, Object obj) {
        return readField(getField(obj.getClass(), name), obj);
    }

    public static boolean isValueType(Class clazz) {
        return valueKinds.b(clazz);
    }

    public static boolean isInstantiable(Class type) {
        // These two collection types count as instantiable even if the later checks would reject
        // them.
        if (type == com.badlogic.gdx.utils.d.class || type == com.badlogic.gdx.utils.c.class)
            return true;
        if (type.isInterface())
            return false;
        if (type.isAnonymousClass())
            return false;
        return true;
    }

    public static boolean isSerializable(d f) {
        if (f.j())
            return false;
        if (f.i())
            return false;
        if (f.h())
            return false;
        if (!isInstantiable(f.e()))
            return false;
        return true;
    }

    public static Object defaultValue(Class clazz) {
        return switch (valueKinds.i(clazz)) {
            case Bool -> false;
            case Integer -> 0;
            case Float -> 0f;
            case Long -> 0L;
            case Double -> 0.0;
            default -> "";
        };
    }

    private static final H_2<String, Class> classByName = new H_2<>();
    private static final H_2<Class, String> nameByClass = new H_2<>();
    protected static final H_2<Class, ValueKind> valueKinds = new H_2<>();

    static {
        valueKinds.v(Boolean.class, ValueKind.Bool);
        valueKinds.v(Integer.class, ValueKind.Integer);
        valueKinds.v(Float.class, ValueKind.Float);
        valueKinds.v(Long.class, ValueKind.Long);
        valueKinds.v(Double.class, ValueKind.Double);
        valueKinds.v(String.class, ValueKind.String);
        // Primitive classes are registered so that fields declared with primitive types count as
        // value types.
        valueKinds.v(float.class, ValueKind.Float);
        valueKinds.v(int.class, ValueKind.Float);
        valueKinds.v(boolean.class, ValueKind.Float);
        valueKinds.v(long.class, ValueKind.Float);
        valueKinds.v(double.class, ValueKind.Float);
    }

    private final H_2<Class, Object> singletons = new H_2<>();
    private final H_2<Class, H_2<String, d>> fieldCache = new H_2<>();
    private final H_2<Class, H_2<String, d>> accessibleFieldCache = new H_2<>();
    private final r_2<Object, r_2<Object, Platform.ChangeListener<Object>>> changeListeners = new r_2<>();

    public static void addChangeListener(Object target, Object obj, Platform.ChangeListener<Object> method) {
        // The inner map for a target is created on the first listener added for it.
        if (instance.changeListeners.i(target) == null)
            instance.changeListeners.v(target, new r_2<>());
        instance.changeListeners.i(target).v(obj, method);
    }

    //region New Values
    public static y_2 wrap(Object value) {
        return switch (valueKinds.i(value.getClass())) {
            case Bool -> new y_2((Boolean) value);
            case Integer -> new y_2((Integer) value);
            case Float -> new y_2((Float) value);
            case Long -> new y_2((Long) value);
            case Double -> new y_2((Double) value);
            default -> new y_2((String) value);
        };
    }

    private static com.badlogic.gdx.utils.c copyList(com.badlogic.gdx.utils.c dst, com.badlogic.gdx.utils.c src) {
        // dst is cleared first, so its old elements are dropped. Each element must be non-null,
        // since copy reads its class.
        dst.clear();
        for (Object next : src)
            dst.a(copy(next));
        return dst;
    }

    private static com.badlogic.gdx.utils.d copyMap(com.badlogic.gdx.utils.d dst, com.badlogic.gdx.utils.d src) {
        dst.clear();
        for (Object key : src.m()) {
            var value = src.e(key);
            // Keys are shared with src. Only the values are deep-copied, and each value must be
            // non-null.
            var copiedKey = key;
            var copiedValue = copy(value);
            dst.n(copiedKey, copiedValue);
        }
        return dst;
    }

    public static <T> T copy(Object src) {
        return (T) copyAs(src, src.getClass());
    }

    public static <T> T copyAs(Object src, Class<T> clazz) {
        // Registered value types are returned as they are rather than duplicated.
        if (isValueType(src.getClass()))
            return (T) src;
        // clazz takes effect only when it is exactly src's runtime class. Otherwise copyInto
        // replaces the instance, so copyAs(sub, Base.class) still yields the subclass.
        var dstObj = (T) newInstance(clazz);
        return copyInto(dstObj, src);
    }

    private static <T> T copyInto(Object dstObj, Object src) {
        // This check must run before reuseOrCreate, which reads src's class.
        if (src == null)
            return null;
        dstObj = reuseOrCreate(dstObj, src);
        if (isValueType(dstObj.getClass()))
            return (T) src;
        // Enum constants are shared by identity, never duplicated.
        if (dstObj instanceof Enum)
            return (T) src;
        if (dstObj instanceof com.badlogic.gdx.utils.c c)
            return (T) copyList(c, (com.badlogic.gdx.utils.c) src);
        if (dstObj instanceof com.badlogic.gdx.utils.d m)
            return (T) copyMap(m, (com.badlogic.gdx.utils.d) src);
        copyFields(dstObj, src);
        return (T) dstObj;
    }

    private static void copyFields(Object dst, Object src) {
        var fields = getAccessibleFields(dst.getClass()).B().i();
        for (var f : fields) {
            var dstFieldValue = readField(f, dst);
            var srcFieldValue = readField(f, src);
            // Fields that are already equal are skipped, so dst keeps its own reference.
            if (equalNullSafe(dstFieldValue, srcFieldValue))
                continue;
            // The current dst value is passed in so that nested objects and collections of the
            // same class are filled in place.
            setValueQuietly(f, dst, copyInto(dstFieldValue, srcFieldValue));
        }
    }

    public static boolean equalNullSafe(Object a, Object b) {
        if (a == null && b == null)
            return true;
        else if (a == null || b == null)
            return false;
        return a.equals(b);
    }
    //endregion
}

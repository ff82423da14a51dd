/*
 * Evaluates small text expressions for UI actors. Placeholders written as {expr} inside strings
 * are replaced by their values, and bare expressions are compiled into cached getter callbacks
 * built from actor geometry, parameter and text-table lookups, constants, + - * / % arithmetic,
 * and $-prefixed formatters such as abs, nicely, mmss, short or max. GetString and GetNumber are
 * the entry points: Get rewrites parenthesised parts into $N tokens, GetMath splits on commas,
 * operators and formatters, and GetVar with GetBaseType resolves leaf names. Compiled getters sit
 * in the static varMap and each expression's source names in varListMap, both shared by every
 * instance until Clear. InitEvent reads varListMap, so an expression must be evaluated before its
 * subscriptions are set up.
 */
package JalneTor.IObject;

import JalneTor.IObject.IActor.IActor;

import app.ui.Callbacks;
import app.ui.GameData;
import app.ui.ReflectCopier;
import app.ui.StringUtil;
import app.ui.TextTable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class IVarPlus {
    /**
     * Shared by every instance and overwritten by CallBack. Cached getters read these fields when
     * they run, not when they are built, so they see whichever instance was bound last.
     */
    static private Actor actor;
    static private IActor iActor;
    static private IParam iParam;
    /**
     * Holds two kinds of entry: an expression or name mapped to its Getter, or an expression
     * mapped to a "$N" token string that GetFunc follows one level to the real Getter.
     */
    public static ObjectMap<String, Object> varMap = new ObjectMap<>();
    /**
     * Maps an expression to the parameter and text-table names it depends on. InitEvent reads
     * these sets to decide which change events to subscribe.
     */
    private static final ObjectMap<String, ObjectSet<String>> varListMap = new ObjectMap<>();
    /**
     * The order sets precedence: GetMath splits on the first of these found in the text. In
     * "a*b+c", "+" is tried first, so it becomes (a*b)+c.
     */
    private static final Array<String> operator = Array.with("+", "-", "*", "/", "%");
    /**
     * Groups thousands and keeps at most two decimals, using the default locale's symbols;
     * 1234567.891 formats as "1,234,567.89".
     */
    private final static NumberFormat numberFormatter = new DecimalFormat("#,###.##");
    private final static SimpleDateFormat mmssFormatter = new SimpleDateFormat("mm:ss");
    private final static SimpleDateFormat hhmmssFormatter = new SimpleDateFormat("HH:mm:ss");
    private final IParam param;
    static {
        // UTC keeps a seconds count from formatting with a local time-zone offset, so 125 seconds
        // shows as "02:05".
        hhmmssFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mmssFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Binds the static actor and params to this instance right away, so expressions can be
     * evaluated immediately after construction.
     */
    public IVarPlus(IParam param) {
        this.param = param;
        CallBack();
    }

    /**
     * Copies the parent's set only as it stands at the time of the call, so the parent must be
     * built first. The parent name itself is not added; leaf names get their own one-name set in
     * GetBaseType.
     */
    private void AddVarSet(String child, String parent) {
        ObjectSet<String> vars = varListMap.get(child);
        if (vars == null) {
            vars = new ObjectSet<>();
            varListMap.put(child, vars);
        }
        // [child] also depends on every variable that [parent] depends on
        ObjectSet<String> oldVars = varListMap.get(parent);
        if (oldVars != null) {
            vars.addAll(oldVars);
        }
    }

    /**
     * Drops every cached getter, $N token and dependency set for all instances. Every expression
     * is rebuilt on its next use.
     */
    public static void Clear() {
        varMap.clear();
        varListMap.clear();
    }

    /**
     * Turns literal text into a value: "true" gives 1 and "false" gives 0; "1.5" gives a Float;
     * "10L" and "10D" both give a Long; "7" gives an Integer. Text that fails to parse, such as
     * "abc" or "1,2", is returned unchanged as a String.
     */
    private static Object ConstType(String stValue) {
        Object value = stValue;
        try {
            switch (stValue) {
                case "true": return 1;
                case "false": return 0;
                default:
                    if (stValue.contains(".")) {
                        value = Float.parseFloat(stValue);
                    } else {
                        if (stValue.endsWith("L")) {
                            value = Long.parseLong(stValue.replace("L", ""));
                        } else if (stValue.endsWith("D")) {
                            value = Long.parseLong(stValue.replace("D", ""));
                        } else {
                            value = Integer.parseInt(stValue);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {

        }
        return value;
    }

    /**
     * Used by Get for parentheses. Each enclosed text is compiled through fString, stored under a
     * fresh $N token, and every copy of it in the string is replaced by that token. "abs(x-3)"
     * becomes "abs$5", which GetMath then reads as a formatter applied to token $5.
     */
    private String FindString(String stValue, String open, String close, Callbacks.Func<Callbacks.Getter, String> fString,
                              Callbacks.ChangeListener<String> fAdd) {
        String key = StringUtil.FindBetween(stValue, open, close);
        while (key != null) {
            String nKey = key.replace(open, "").replace(close, "");
            // String.replace swaps every occurrence, so identical bracketed parts share one token.
            stValue = stValue.replace(key, NewKey(nKey, fString.Call(nKey)));
            fAdd.OnChange(nKey);
            key = StringUtil.FindBetween(stValue, open, close);
        }
        return stValue;
    }

    /**
     * Takes whole seconds. mm:ss drops hours, so 3725 shows as "02:05", while HH:mm:ss shows
     * "01:02:05".
     */
    private static String Format_Duration(int value, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(value * 1000L));
    }
    private static String Format_Nicely(Number value) {
        return numberFormatter.format(value);
    }
    /**
     * The name before "$" picks a wrapper around the operand's getter, and an empty name returns
     * the operand unchanged. The max, min and ran cases run the operand once at build time and
     * expect it to yield "a,b" list text, which is what GetMath produces for a comma list.
     */
    private Callbacks.Getter Format_Var(String stKey, String value) {
        Callbacks.Getter cb = GetFunc(value);
        if (stKey.isEmpty()) {
            return cb;
        }
        switch (stKey) {
            case "abs":
                return () -> {
                    Number ab = (Number) cb.Run();
                    // Only an Integer keeps an int result; a Long or Float becomes a float
                    // absolute value.
                    return ab instanceof Integer ? (Number) Math.abs(ab.intValue()) : (Number) Math.abs(ab.floatValue());
                };
            case "nicely":
                return () -> Format_Nicely((Number) cb.Run());
            case "mmss":
                return () -> Format_Duration(((Number) cb.Run()).intValue(), mmssFormatter);
            case "hhmmss":
                return () -> Format_Duration(((Number) cb.Run()).intValue(), hhmmssFormatter);
            case "short":
                return () -> ShortNumber(cb.Run(), 0);
            case "short1":
                return () -> ShortNumber(cb.Run(), 1);
            case "short2":
                return () -> ShortNumber(cb.Run(), 2);
            case "short3":
                return () -> ShortNumber(cb.Run(), 3);

            case "int": return () -> GetInt(cb);
            case "sin": return () -> MathUtils.sin(GetFloat(cb));
            case "cos": return () -> MathUtils.cos(GetFloat(cb));
            case "tan": return () -> MathUtils.tan(GetFloat(cb));
            case "max": return PairNumber((String) GetFunc(value).Run(), Math::max, Math::max);
            case "min": return PairNumber((String) GetFunc(value).Run(), Math::min, Math::min);
            case "ran": return PairNumber((String) GetFunc(value).Run(), MathUtils::random, MathUtils::random);
            // An unknown prefix is kept as literal text in front of the value, so "px$3" yields
            // "px" followed by the result of $3.
            default: return () -> stKey + cb.Run();
        }
    }

    /**
     * Compiles an expression into a getter, or returns the cached one. Bracketed parts are
     * compiled first and replaced by $N tokens. The rest goes to GetMath, and the result is cached
     * under a new token, with the original text as an alias to it.
     */
    private Callbacks.Getter Get(String stValue) {
        Callbacks.Getter cb = GetFunc(stValue);
        if (cb != null) { return cb; }

        String nValue = FindString(stValue, "(", ")", this::Get, (nKey) -> AddVarSet(stValue, nKey));
        cb = GetMath(nValue);
        // Reached only when a formatter's operand has no cached getter.
        if (cb == null) { throw new IllegalArgumentException(); }

        String key = NewKey(stValue, cb);
        // Copies the dependencies found for the rewritten text onto the original text, which is
        // the key that InitEvent looks up.
        AddVarSet(stValue, nValue);
        return GetFunc(key);
    }
    private static float GetFloat(Callbacks.Getter f) { return ((Number) f.Run()).floatValue(); }
    private Callbacks.Getter GetFunc(String stValue) {
        Object obj = varMap.get(stValue);
        if (obj instanceof String) {
            return (Callbacks.Getter) varMap.get((String) obj);
        }
        return (Callbacks.Getter) obj;
    }
    private static int GetInt(Callbacks.Getter f) { return ((Number) f.Run()).intValue(); }
    private Callbacks.Getter GetMath(String stValue) {
        // Each part of a comma list is compiled and cached on its own. The list itself becomes a
        // constant holding its raw text, for example "w,10", which PairNumber later splits and
        // resolves through the cache.
        if (stValue.contains(",")) { for (String s : stValue.split(",")) { Get(s); AddVarSet(stValue, s); } return GetVar(stValue); }
        for (String value : operator) {
            if (stValue.contains(value)) {
                return GetMath(stValue, value, (a, b) -> Match(value,
                        (Number)a, (Number) b));
            }
        }
        // "$" is checked after the operators, so "$3+$4" is split first and each token resolves
        // alone. For "max$7", form is "max" and value is "$7".
        if (stValue.contains("$")) {
            String form = stValue.substring(0, stValue.indexOf("$"));
            String value = stValue.replace(form, "");
            return Format_Var(form, value);
        }
        return GetVar(stValue);
    }
    /**
     * Splits on one operator and builds each operand recursively, then left-folds the values when
     * run. "10-4-3" gives (10-4)-3 = 3, and the result type follows the rules in Match.
     */
    private Callbacks.Getter GetMath(String stValue, String key, Callbacks.BiFunc fMath) {
        String[] values = stValue.split("\\" + key);
        final Callbacks.Getter[] fValues = new Callbacks.Getter[values.length];
        int i = 0;
        while (i < fValues.length) {
            // An empty operand counts as 0, so "-3" evaluates as 0-3 = -3.
            fValues[i] = values[i].isEmpty() ? () -> 0 : GetMath(values[i]);
            AddVarSet(stValue, values[i]);
            i++;
        }
        return () -> {
            Object ab = fValues[0].Run();
            for (int t = 1; t < fValues.length; t++) {
                ab = fMath.Call(ab, fValues[t].Run());
            }
            return ab;
        };
    }
    /**
     * Rebinds the statics first, because a change event can fire while another instance's params
     * are bound.
     */
    private Number GetNumberCB(String stValue) { CallBack(); return GetNumber(stValue); }
    private static String GetShortTail(String stValue) {
        // Picks a suffix from the digit count: lengths 4 to 6 give K, 7 to 9 give M, and so on up
        // to E. Shorter lengths give no suffix.
        switch ((stValue.length() - 1) / 3) {
            case 1: return "K";
            case 2: return "M";
            case 3: return "G";
            case 4: return "T";
            case 5: return "P";
            case 6: return "E";
            default: return "";
        }
    }

    /**
     * Leaf lookup, cached under the exact text. The choice between text table, global param, local
     * param, geometry or constant is made once here, then reused from the cache.
     */
    private Callbacks.Getter GetVar(String stValue) {
        Callbacks.Getter cb = GetFunc(stValue);
        if (cb != null) { return cb; }

        cb = GetBaseType(stValue);
        varMap.put(stValue, cb);
        return cb;
    }

    /**
     * Dispatches on the runtime kind of a, then the overloads dispatch on b. int with int stays
     * int, any float operand gives float, and long with int or long gives long. Double and other
     * kinds fall back to float.
     */
    private static Object Match(String operator, Number a, Number b) {
        Object result = 0.0;
        switch (ReflectCopier.kindOf(a)) {
            case Long: result = Math(operator, a.longValue(), b); break;
            case Float: result = Math(operator, a.floatValue(), b); break;
            case Integer:
                result = Math(operator, a.intValue(), b);
                break;
            default: result = Math(operator, a.floatValue(), b.floatValue()); break;
        }
        return result;
    }
    private static Object Math(String key, int a, Number b) {
        Object result = 0.0;
        switch (ReflectCopier.kindOf(b)) {
            case Long: result = Math(key, a, b.longValue()); break;
            case Float: result = Math(key, a, b.floatValue()); break;
            case Integer: result = Math(key, a, b.intValue()); break;
            default: result = Math(key, a, b.floatValue()); break;
        }
        return result;
    }
    /**
     * Registers f under "$" plus the current map size and points oldKey at that token. The map
     * only grows between Clear calls, so each new token differs from earlier ones.
     */
    private String NewKey(String oldKey, Callbacks.Getter f) {
        String stCB = "$" + varMap.size;
        varMap.put(stCB, f);
        varMap.put(oldKey, stCB);
        return stCB;
    }
    /**
     * Resolves both list items through Get. Two Integer values use the int function; any other mix
     * is converted to float.
     */
    private Callbacks.Getter PairNumber(String stValue, Callbacks.BiFunc<Integer, Integer, Integer> m1, Callbacks.BiFunc<Float, Float, Float> m2) {
        String[] datas = stValue.split(",");
        final Callbacks.Getter cb1 = Get(datas[0]);
        final Callbacks.Getter cb2 = Get(datas[1]);
        return () -> {
            final Number valA = (Number)cb1.Run();
            final Number valB = (Number)cb2.Run();
            return (valA instanceof Integer) && (valB instanceof Integer)
                    ? (Number) m1.Call(valA.intValue(), valB.intValue())
                    : m2.Call(valA.floatValue(), valB.floatValue());
        };
    }

    /**
     * A null kind is treated as a stored Getter and run. String values are expanded through
     * GetString, so a parameter holding "{x}" yields x's current value substituted into the text.
     */
    private Object ParseObject(Object obj) {
        ReflectCopier.ValueKind kind = ReflectCopier.kindOf(obj);
        if (kind == null) {
            return ((Callbacks.Getter) obj).Run();
        } else {
            switch (kind) {
                // A Boolean becomes 1 or 0 and falls through to be returned as an Integer.
                case Bool: obj = ((Boolean)obj) ? 1 : 0;
                case Double:
                case Float:
                case Integer:
                case Long: return obj;
                default: return GetString((String) obj);
            }
        }
    }
    private Object ParseObjectAndTrack(Object obj, String stValue, String param) {
        // A missing value is reported as an analytics event with the actor's link, name and
        // expression, then passed on to ParseObject unchanged.
        if (obj == null) {
            ArrayMap map = new ArrayMap();
            map.put("link", iActor.GetLink(true));
            map.put("iActor", iActor.name);
            map.put("stValue", stValue);
            GameData.trackEventParams(param + "_Error_ParseObject", map);
        }
        return ParseObject(obj);
    }
    /**
     * Keeps the leading group of one to three digits, then amountChar more digits after a dot,
     * then the suffix. 1234567 with amountChar 1 gives "1.2M"; with 0 it gives "1M". Values under
     * four characters are returned as they are.
     */
    private static String ShortNumber(Object num, int amountChar) {
        String stNumber = num + "";
        if (stNumber.length() < 4) { return stNumber; }

        int k = stNumber.length() % 3;
        if (k == 0) { k = 3; }
        return stNumber.substring(0, k)
                + (amountChar > 0 ? "." : "")
                + stNumber.substring(k, Math.min(amountChar + k, stNumber.length()))
                + GetShortTail(stNumber);
    }


    /**
     * The three fields are static, so this rebinds them for every instance. The last call decides
     * which actor and params all cached getters read.
     */
    public void CallBack() {
        iParam = param;
        iActor = iParam.GetIActor();
        actor = iActor.GetActor();
    }

    /**
     * Named sources get a one-name dependency set so InitEvent can subscribe to them. Time values
     * and geometry get no set, so changes to them trigger no events.
     */
    protected Callbacks.Getter GetBaseType(String stValue) {
        switch (stValue) {
            case "currentTime": return System::currentTimeMillis;
            case "deltaTime": return Callbacks::GetDeltaTime;
            case "dayOfWeek": return () -> Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            default:
                if (TextTable.instance.Contains(stValue)) {
                    varListMap.put(stValue, ObjectSet.with(stValue));
                    return () -> GetString(TextTable.instance.GetText(stValue));
                }
                if (GameData.globalParam.Has(stValue)) {
                    varListMap.put(stValue, ObjectSet.with(stValue));
                    return () -> ParseObjectAndTrack(GameData.globalParam.Get(stValue), stValue, "global");
                }
                if (iParam.Has(stValue)) {
                    varListMap.put(stValue, ObjectSet.with(stValue));
                    return () -> ParseObjectAndTrack(iParam.Get(stValue), stValue, "local");
                }
                return GetLocalParam(stValue);
        }
    }
    /**
     * Each getter reads the static actor or iActor when it runs, so the result follows the
     * instance most recently bound by CallBack.
     */
    protected Callbacks.Getter GetLocalParam(String stValue) {
        switch (stValue) {
            case "pw": return () -> actor.getParent().getWidth();
            case "ph": return () -> actor.getParent().getHeight();
            case "w": return () -> actor.getWidth();
            case "h": return () -> actor.getHeight();
            case "xc": return () -> actor.getX(Align.center);
            case "xr": return () -> actor.getX(Align.right);
            case "yc": return () -> actor.getY(Align.center);
            case "yt": return () -> actor.getY(Align.top);
            case "x": return () -> actor.getX();
            case "y": return () -> actor.getY();
            case "sx": return () -> iActor.GetStagePosition(Align.bottomLeft).x;
            case "sy": return () -> iActor.GetStagePosition(Align.bottomLeft).y;
            case "sxc": return () -> iActor.GetStagePosition(Align.center).x;
            case "syc": return () -> iActor.GetStagePosition(Align.center).y;
            case "zIndex": return () -> actor.getZIndex();
            case "iIndex": return () -> iActor.GetIParent().GetIndex(iActor);
            case "size": return () -> iActor.IGroup().GetChildrenSize();
            case "iSize": return () -> iActor.IGroup().GetSize();
            case "pSize": return () -> actor.getParent().getChildren().size;
            case "rotate": return () -> actor.getRotation();
            case "scaleY": return () -> actor.getScaleY();
            case "scaleX": return () -> actor.getScaleX();
        }
        // Parsed once; the getter returns the same object on every run.
        Object stConst = ConstType(stValue);
        return () -> stConst;
    }
    /**
     * Placeholders are substituted first, then the whole text is compiled. With w = 100.0f,
     * "{w}/2" becomes "100.0/2", a Float divided by an Integer, giving 50.0f. A non-numeric
     * result, such as text from a formatter, fails the cast to Number.
     */
    public Number GetNumber(String stValue) {
        stValue = GetString(stValue);
        return (Number) Get(stValue).Run();
    }
    /**
     * Text outside braces is kept as it is; text without braces comes back unchanged.
     */
    public String GetString(String stValue) {
        return FindString(stValue, "{", "}");
    }
    /**
     * A single value fills both x and y. When param is given, the run callbacks write fresh values
     * into this same Vector2, so holders of the returned object see updates. Subscriptions look up
     * the text after brace substitution.
     */
    public Vector2 GetVector2(String stValue, String param) {
        Vector2 output = new Vector2();
        String[] stValues = GetString(stValue).split(",");
        output.x = GetNumber(stValues[0]).floatValue();
        output.y = stValues.length > 1 ? GetNumber(stValues[1]).floatValue() : output.x;
        if (param == null) { return output; }

        String stY = stValues.length > 1 ? stValues[1] : stValues[0];
        iParam.SetRun(param + "_x", () -> output.x = GetNumberCB(stValues[0]).floatValue());
        iParam.SetRun(param + "_y", () -> output.y = GetNumberCB(stY).floatValue());
        InitEvent(stValues[0], param + "_x", "", iParam);
        InitEvent(stY, param + "_y", "", iParam);
        return output;
    }

    /**
     * Subscribes target's run callback for param to every source the expression depends on, and
     * registers an unsubscribe on dispose. The expression must already have been evaluated, or
     * nothing is recorded.
     */
    public void InitEvent(String stValue, String param, String exceptKey, IParam target) {
        // Binds this instance first, so source is the param whose events are subscribed here.
        CallBack();
        IParam source = iParam;
        ObjectSet<String> vars = varListMap.get(stValue);
        if (vars == null) { return; }

        // A key equal to exceptKey on the same param is skipped, so the param does not subscribe
        // to itself.
        for (String nKey : vars) {
            if (TextTable.instance.Contains(nKey)) {
                String nParam = param + nKey;
                TextTable.instance.AddChangeEvent(nParam, target.GetRun(param));
                // Text-table and global subscriptions are removed by this instance's param on
                // dispose, while local ones are removed by the target.
                iParam.SetDisposeEvent(param, () -> TextTable.instance.RemoveChangeEvent(nParam));
            } else {
                if (GameData.globalParam.Has(nKey)) {
                    GameData.globalParam.SetChangeEvent(nKey, param, target.GetRun(param));
                    iParam.SetDisposeEvent(param, () -> GameData.globalParam.RemoveEvent(nKey, param));
                } else if (iParam == target && exceptKey.equals(nKey)) {
                    // the excluded key of the same param is skipped
                } else if (iParam.Has(nKey)) {
                    iParam.SetChangeEvent(nKey, param, target.GetRun(param));
                    target.SetDisposeEvent(param, () -> source.RemoveEvent(nKey, param));
                }
            }
        }
    }
    /**
     * Dependencies are recorded under the original text, not the substituted result, so later
     * lookups must pass the same original string. Values are inserted through string
     * concatenation, so an Integer 3 appears as "3" and a Float 2.5 as "2.5".
     */
    private String FindString(String stValue, String open, String close) {
        String result = stValue;
        String key = StringUtil.FindBetween(result, open, close);
        while (key != null) {
            String nKey = key.replace(open, "").replace(close, "");
            result = result.replace(key, Get(nKey).Run() + "");
            AddVarSet(stValue, nKey);

            key = StringUtil.FindBetween(result, open, close);
        }
        return result;
    }

    private static Object Math(String key, float a, Number b) {
        Object result = 0.0;
        switch (ReflectCopier.kindOf(b)) {
            case Long: result = Math(key, a, b.longValue()); break;
            case Float: result = Math(key, a, b.floatValue()); break;
            case Integer: result = Math(key, a, b.intValue()); break;
            default: result = Math(key, a, b.floatValue()); break;
        }
        return result;
    }
    private static Object Math(String key, long a, Number b) {
        Object result = 0.0;
        switch (ReflectCopier.kindOf(b)) {
            case Long: result = Math(key, a, b.longValue()); break;
            case Float: result = Math(key, a, b.floatValue()); break;
            case Integer: result = Math(key, a, b.intValue()); break;
            default: result = Math(key, a, b.floatValue()); break;
        }
        return result;
    }
    /**
     * Integer division truncates toward zero, and a zero divisor throws ArithmeticException.
     * Overflow wraps around.
     */
    private static int Math(String key, int a, int b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
    /**
     * The int is widened to float, so "/" and "%" follow float rules.
     */
    private static float Math(String key, int a, float b) {
        switch (key) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "%": return a % b;
        }
        return a;
    }
    /**
     * The int is widened to long, and a zero divisor throws ArithmeticException.
     */
    private static long Math(String key, int a, long b) {
        switch (key) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "%": return a % b;
        }
        return a;
    }
    private static float Math(String key, float a, int b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
    /**
     * A zero divisor gives Infinity or NaN instead of throwing. Any unlisted key returns a
     * unchanged.
     */
    private static float Math(String key, float a, float b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
    private static float Math(String key, float a, long b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
    /**
     * The int operand is widened to long before the operation.
     */
    private static long Math(String key, long a, int b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
    private static float Math(String key, long a, float b) {
        switch (key) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "%": return a % b;
        }
        return a;
    }
    /**
     * Long arithmetic wraps on overflow, and a zero divisor throws ArithmeticException.
     */
    private static long Math(String key, long a, long b) {
        switch (key) {
            case "+": a += b; break;
            case "-": a -= b; break;
            case "*": a *= b; break;
            case "/": a /= b; break;
            case "%": a %= b; break;
        }
        return a;
    }
}

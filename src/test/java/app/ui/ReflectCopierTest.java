/*
 * Checks the reflection helpers: deep copies of screens and arrays, field-by-field value
 * comparison, and parsing text into typed values. It also checks wrapping values as JSON and
 * creating instances, including the errors for types that cannot be built.
 */
package app.ui;

import static app.ui.ReflectCopier.*;
import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IAction.*;
import JalneTor.IObject.IActor.IGroup;
import app.TestApp;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.*;

class ReflectCopierTest {
    /**
     * The body on A makes E.A.getClass() an anonymous subclass of E rather than E itself.
     */
    enum E { A { }, B }

    /**
     * Being non-static, Inner has no constructor that works without an outer instance.
     */
    class Inner { }

    static class Arrays { int[] n; Vector2[] v; }

    @BeforeEach
    void reset() {
        TestApp.reset();
    }

    @Test
    void screenCloneIsDeep() {
        IGroup t = new IGroup(), c = new IGroup();
        IPutX p = new IPutX();
        t.name = p.name = "T";
        t.iActions.add(p);
        t.iChildren.add(c);
        c.iParam.XPut("v", new Vector2(1, 2));
        Assets.UiTemplates.Add(t);
        IGroup k = ScreenPanel.getOrCreate("T").group;
        Object[] a = {p, c.iParam.Get("v")}, b = {k.iActions.get(0), k.iChildren.get(0).iParam.Get("v")};
        for (int i = 0; i < 2; i++) {
            assertNotSame(a[i], b[i]);
            // Each copy is a new object with the same values as the template's.
            assertTrue(a[i].equals(b[i]) || sameValues(a[i], b[i]));
        }
    }

    @Test
    void copyOfArrayFields() {
        Arrays a = new Arrays();
        a.n = new int[] {1, 2};
        a.v = new Vector2[] {new Vector2(1, 2), null};
        Arrays c = copy(a);
        assertArrayEquals(a.n, c.n);
        assertArrayEquals(a.v, c.v);
        // Arrays and their Vector2 elements are copied, and the null element stays null.
        assertNotSame(a.v[0], c.v[0]);
    }

    @Test
    void compare() {
        IPutX a = new IPutX(), b = new IPutX();
        b.acIActor = new IGroup();
        // b differs only in acIActor, which the comparison ignores. An IAction and an IScreen do
        // not match.
        assertTrue(sameValues(a, b) && sameValues(null, null) && sameValues(1, 1));
        assertFalse(sameValues(a, null) || sameValues(new IAction(), new IScreen()) || sameValues(1, 2));
        b.param = "x";
        assertFalse(sameValues(a, b));
        // Field lists are cached, so the same object comes back.
        assertSame(getAccessibleFields(IPutX.class), getAccessibleFields(IPutX.class));
    }

    @Test
    void parse() {
        Object[] want = {true, false, 3, 1.5f, 7L, 2.5, "x"};
        // TRUE parses as true regardless of case, and yes parses as false.
        String[] in = {"TRUE", "yes", "3", "1.5", "7", "2.5", "x"};
        for (int i = 0; i < 7; i++)
            assertEquals(want[i], parseString(in[i], want[i].getClass()));
        Class[] primitive = {boolean.class, int.class, float.class, long.class, double.class};
        // The primitive classes, from boolean on, give the same boxed results as their wrappers.
        for (int i = 1; i < 6; i++)
            assertEquals(want[i], parseString(in[i], primitive[i - 1]));
        // The default fixes the type. 1.5 is not an int, so 4 comes back, while 9 parses as the
        // long 9.
        assertEquals(4, parseOrDefault("1.5", 4));
        assertEquals(9L, parseOrDefault("9", 4L));
    }

    @Test
    void wrapKeepsKind() {
        String out = "";
        for (Object v : new Object[] {true, 3, 1.5f, 7L, 2.5, "s"})
            out += wrap(v).type() + ":" + wrap(v) + " ";
        // Integers of either size become longValue, and floats and doubles become doubleValue.
        assertEquals("booleanValue:true longValue:3 doubleValue:1.5 longValue:7 doubleValue:2.5 stringValue:s ", out);
    }

    @Test
    void newInstanceErrors() {
        assertEquals(E.A, newInstance(E.class));
        assertEquals(E.A, newInstance(E.A.getClass()));
        // An array class, an inner class, an interface and Void each fail with the message listed
        // beside it.
        Class[] in = {int[].class, Inner.class, Runnable.class, Void.class};
        String[] want = {"expected array", "non-static", "no-arg", "Error constructing"};
        for (int i = 0; i < 4; i++) {
            Class c = in[i];
            assertTrue(assertThrows(Exception.class, () -> newInstance(c)).getMessage().contains(want[i]));
        }
    }
}

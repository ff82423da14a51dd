package app.ui;

public class StringUtil {

    /**
     * The innermost open...close group with its marks: the first close and the nearest open before
     * it, so "a(b(c))" gives "(c)". Null when there is no whole group.
     */
    public static String FindBetween(String text, String open, String close) {
        int end = text.indexOf(close);
        if (end < 0)
            return null;
        int start = text.lastIndexOf(open, end);
        if (start < 0)
            return null;
        return text.substring(start, end + close.length());
    }
}

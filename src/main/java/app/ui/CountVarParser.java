package app.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountVarParser {
    private static final Pattern number = Pattern.compile("\\d+");

    /**
     * The first whole number in text, so "level12_3" gives 12; -1 when there is none.
     */
    public static int parseNumber(String text) {
        Matcher m = number.matcher(text);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }
}

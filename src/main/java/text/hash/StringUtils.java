/*
 * Static string helpers. One is a base-31 polynomial hash that returns 0 for empty input. The
 * other treats null or zero-length strings as empty.
 */
package text.hash;

import java.util.regex.Pattern;

public abstract class StringUtils {
    public static final int DEFAULT_HASH = 0;

    static {
        Pattern.compile("([\t\r\n])+");
    }

    // same polynomial as String.hashCode()
    public static int computeHash(String str) {
        // A null str throws NullPointerException here, unlike isEmpty.
        if (str.length() > 0) {
            char[] chars = str.toCharArray();
            int hash = DEFAULT_HASH;
            for (int i = 0; i < chars.length; i += 1)
                hash = (hash * 31) + chars[i];
            return hash;
        }
        return DEFAULT_HASH;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }
}

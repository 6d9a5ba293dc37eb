/*
 * Character and substring searches that OriginChecker uses to split URLs.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class StringSearch {
    /**
     * A String is searched with indexOf from index 0, and any other CharSequence goes through
     * indexOfAny.
     */
    public static int indexOfChar(CharSequence charSequence, char c) {
        return charSequence instanceof String ? ((String) charSequence).indexOf(c, 0) : indexOfAny(charSequence, new char[]{c}, false);
    }

    /**
     * Returns the index of the first ://, or -1; 0 means the text starts with it.
     */
    public static int indexOfSchemeSeparator(String text) {
        return text.indexOf("://", 0);
    }

    /**
     * Returns the first index holding any of chars, or -1, and an empty sequence gives -1.
     * Example: indexOfAny("a.b/c?d", {'/', '?', '#'}, false) returns 3.
     */
    public static final int indexOfAny(CharSequence charSequence, char[] chars, boolean ignoreCase) {
        if (!ignoreCase && chars.length == 1 && (charSequence instanceof String)) {
            int count = chars.length;
            if (count == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            if (count != 1) {
                throw new IllegalArgumentException("Array has more than one element.");
            }
            return ((String) charSequence).indexOf(chars[0], 0);
        }
        int lastIndex = charSequence.length() - 1;
        if (lastIndex >= 0) {
            int i = 0;
            while (true) {
                char charAt = charSequence.charAt(i);
                int charCount = chars.length;
                for (int index = 0; index < charCount; index++) {
                    char c = chars[index];
                    if (c == charAt) {
                        return i;
                    }
                    // With ignoreCase, two characters match if their upper-case forms agree or the
                    // lower-case forms of those do, which covers letters whose case mappings are
                    // not one-to-one.
                    if (ignoreCase) {
                        char upperCase = Character.toUpperCase(c);
                        char otherUpperCase = Character.toUpperCase(charAt);
                        if (upperCase == otherUpperCase || Character.toLowerCase(upperCase) == Character.toLowerCase(otherUpperCase)) {
                            return i;
                        }
                    }
                }
                if (i == lastIndex) {
                    break;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Returns the text up to the first colon, or all of it when there is none; for example,
     * host:8080 gives host.
     */
    public static String substringBeforeColon(String text) {
        String substring;
        int indexOfChar = indexOfChar(text, ':');
        if (indexOfChar == -1) {
            substring = text;
        } else {
            substring = text.substring(0, indexOfChar);
        }
        return substring;
    }
}

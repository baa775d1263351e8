package com.amazon.balsa.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class StringUtils {
    public static final String WILDCARD = "*";
    private static final char DASH = '-';
    private static final int MAX_STR_LEN = 2048;

    private StringUtils() {}

    public static boolean wildcardMatch(String globPattern, String str) {
        return wildcardMatch(globPattern, str, false);
    }

    /**
     * Performs a wildcard matching for the text and pattern
     * and provides the result.
     *
     * @param globPattern the glob pattern to match against
     * @param str         the String to match on
     * @param ignoreCase  whether this is a case-insensitive match or not
     * @return {@code true} if the string matches against the
     *         pattern, or {@code false} otherwise.
     */
    public static boolean wildcardMatch(String globPattern, String str, boolean ignoreCase) {
        if (globPattern == null || str == null) {
            return false;
        }

        int patLen = globPattern.length();
        int strLen = str.length();

        // An empty pattern matches only the empty string.
        if (patLen == 0) {
            return (strLen == 0);
        }

        // A lone "*" matches everything, including the empty string, without scanning.
        if (isWildcardGlob(globPattern)) {
            return true;
        }

        if (ignoreCase) {
            globPattern = globPattern.toLowerCase(Locale.ROOT);
            str = str.toLowerCase(Locale.ROOT);
        }

        // Check for a '*' as the last glob character. If found do simple
        // matching at this point.
        int index = globPattern.indexOf(StringUtils.WILDCARD.charAt(0));
        // With no '*' at all, or only a final '*', a single left-to-right pass is enough.
        if (index == -1 || index == patLen - 1) {
            return simpleWildcardMatch(globPattern, str);
        }

        // Not a simple case, i.e., the '*' is not the last glob character.
        char[] pattBuffer = globPattern.toCharArray();
        char[] textBuffer = str.toCharArray();
        // We need one more entry than string length to accommodate empty string.
        boolean[] matches = new boolean[textBuffer.length + 1];
        matches[0] = true;
        char pattChar;
        for (int i = 0; i < patLen; i++) {
            pattChar = pattBuffer[i];
            if (pattChar == WILDCARD.charAt(0)) {
                int k = 0;
                while ((k <= textBuffer.length) && !matches[k]) k++;
                for (; k <= textBuffer.length; k++) {
                    matches[k] = true;
                }
            } else {
                // Iterating j downward lets each entry be updated from the previous pattern step
                // before it is overwritten.
                for (int j = textBuffer.length - 1; j >= 0; j--) {
                    matches[j + 1] = matches[j] && ((pattChar == '?') || (pattChar == textBuffer[j]));
                }
            }
            // Once a non-'*' character has been consumed, the empty prefix can no longer match.
            matches[0] = matches[0] && (pattChar == WILDCARD.charAt(0));
        }
        return matches[textBuffer.length];
    }

    // Simple wildcard matching where '*' appears as the last character in pattern
    private static boolean simpleWildcardMatch(String pattern, String str) {
        final int len1 = pattern.length();
        final int len2 = str.length();
        char pattChar;
        boolean checkedUntilEnd = false;
        // Keep on matching the pattern with the string until we exhaust either
        int i = 0;
        while (i < len1) {
            pattChar = pattern.charAt(i);
            if (pattChar == WILDCARD.charAt(0)) {
                // If we see '*' it always matches
                checkedUntilEnd = true;
                break;
            } else if (pattChar == '?') {
                // If we see '?', but there are no more chars in str to be matched then fail
                if (i == len2) {
                    return false;
                }
            } else if (i >= len2 || pattChar != str.charAt(i)) {
                // If we see [non-*, non-?] and have exhausted the string, or the current characters
                // don't match, then fail
                return false;
            }
            i++;
        }

        // If we haven't found a '*', check that the string is empty
        return checkedUntilEnd || (i == len2);
    }

    /**
     * Reads only the first line, capped at MAX_STR_LEN characters; longer input throws. The stream
     * is closed only on normal return.
     */
    public static String inputStreamAsString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        int current;

        while ((current = br.read()) != -1) {
            char c = (char)current;
            if (c == '\n') {
                break;
            } else if (sb.length() < MAX_STR_LEN ) {
                sb.append(c);
            } else {
                throw new IOException("input too long");
            }
        }
        br.close();
        return sb.toString();
    }

    public static boolean containsWildcard(String str) {
        return (str != null) && (str.contains(WILDCARD) || str.contains("?"));
    }

    public static boolean isWildcardGlob(String str) {
        // Throws on a null argument.
        return (str.length() == 1 && str.charAt(0) == WILDCARD.charAt(0)); 
    }

    /** 
     * @return true if str1 and str2 are equal once all dashes are ignored, false otherwise.
     */
    public static boolean compareIgnoringDashes(String str1, String str2) {
        int strLen1 = str1.length();
        int strLen2 = str2.length();

        int index1 = 0;
        int index2 = 0;
        while (index1 < strLen1 && index2 < strLen2) {
            char char1 = str1.charAt(index1); 
            char char2 = str2.charAt(index2); 

            // Skip over dashes in either string
            if (char1 == DASH) {
                index1++;
                continue;
            }
            if (char2 != DASH) {
                if (char2 != char1) {
                    return false;
                }
                index1++;
            }
            index2++;
        }

        // Check for trailing dashes
        while (index1 < strLen1) {
            if (str1.charAt(index1) != DASH ) {
                return false;
            }
            index1++;
        }
        while (index2 < strLen2) {
            if (str2.charAt(index2) != DASH ) {
                return false;
            }
            index2++;
        }

        return true;
    }

    /** 
     * Recases an underscore-separated string so that the first letter of each word is capitalized, 
     * and all other letters in the word are set to lowercase.
     */
    public static String recase(String str) {
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, and empty words are skipped, so "FOO__BAR" becomes
        // "FooBar".
        String[] words = str.split("_");
        for (String word : words) {
            if (word.length() > 0) {
                sb.append(word.substring(0, 1).toUpperCase());
                if (word.length() > 1) {
                    sb.append(word.substring(1).toLowerCase());
                }
            }
        }
        return sb.toString();
    }
}

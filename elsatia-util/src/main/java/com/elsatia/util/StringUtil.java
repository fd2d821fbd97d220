package com.elsatia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers: the commons-lang3 {@link StringUtils} methods, plus single character splitting
 * and joining into an existing builder.
 */
public class StringUtil extends StringUtils {

    /**
     * @return {@code o.toString()}, or {@code nullDefault} when {@code o} is null
     */
    public static String toString(Object o, String nullDefault) {
        return (o != null) ? o.toString() : nullDefault;
    }

    /**
     * Splits on a single character, without regular expressions. Empty tokens are kept.
     */
    public static String[] fastSplit(char separator, String s) {
        return fastSplit(separator, s, Integer.MAX_VALUE);
    }

    /**
     * Splits on a single character into at most {@code max} parts; the last part holds the rest of
     * the string: {@code "a=b=c"} gives {@code ["a", "b=c"]}. Empty tokens are kept.
     */
    public static String[] fastSplit(char separator, String s, int max) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int idx;
        while (parts.size() < max - 1 && (idx = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, idx));
            start = idx + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Appends the items to {@code sb}, separated by {@code separator}.
     *
     * @return the given builder
     */
    public static StringBuilder join(StringBuilder sb, String separator, Iterable<?> items) {
        for (Iterator<?> iter = items.iterator(); iter.hasNext();) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(separator);
            }
        }
        return sb;
    }
}

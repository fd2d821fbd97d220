package com.elsatia.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Percent encoding (UTF-8) of URL parts. Each codec leaves its own set of safe characters as
 * they are and escapes all others as {@code %XX}.
 */
public class URLCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String UNRESERVED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    /** application/x-www-form-urlencoded: a space is written as '+' and '+' is read as a space. */
    public static final URLCodec WWW_FORM_CODEC = new URLCodec(UNRESERVED.replace("~", "*"), true);

    /** A query name or value: '&amp;', '=', '#', '+', '%' and spaces are always escaped. */
    public static final URLCodec URL_QUERY_CODEC = new URLCodec(UNRESERVED + "!$'()*,;:@/?", true);

    /** A path component: '/' is escaped too, so a component never adds a path level. */
    public static final URLCodec URL_PATH_CODEC = new URLCodec(UNRESERVED + "!$&'()*+,;=:@", false);

    private final String safeChars;
    private final boolean plusIsSpace;

    private URLCodec(String safeChars, boolean plusIsSpace) {
        this.safeChars = safeChars;
        this.plusIsSpace = plusIsSpace;
    }

    /**
     * @return the encoded string, or null for null
     */
    public String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (byte b : s.getBytes(UTF8)) {
            char c = (char) (b & 0xFF);
            if (c < 0x80 && safeChars.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c == ' ' && this == WWW_FORM_CODEC) {
                sb.append('+');
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses {@link #encode(String)}. A '%' that does not start a valid escape is kept as it is.
     *
     * @return the decoded string, or null for null
     */
    public String decode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi;
            int lo;
            if (c == '%' && i + 2 < s.length() && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
                    && (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
                bytes.write((hi << 4) + lo);
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                bytes.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(UTF8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(UTF8);
                    i++;
                }
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), UTF8);
    }
}

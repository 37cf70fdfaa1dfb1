/*
 * Splits a leading bracketed code off a message with one precompiled regex.
 */
package com.lanrato.riversdk.core.util;

import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the error code that billing and purchase put in front of their messages: "[code]:text",
 * "[code]text" or "[ code = code ] text". A code may be negative.
 */
public class ErrorCodeMatcher {

    /**
     * The whole string must match, and DOTALL lets the text after the code span lines. "[ code =
     * -3 ] no item" gives "-3" and "no item"; "[42]:bad" gives "42" and "bad"; "42: bad" has no
     * brackets and gives null.
     */
    private static final Pattern CODE = Pattern.compile("^\\s*\\[\\s*(?:code\\s*=\\s*)?(-?\\d+)\\s*\\]\\s*:?\\s*(.*)$",
            Pattern.DOTALL);

    /**
     * @return the code (first) and the rest of the message (second), or null when the message has
     * no code
     */
    public static Pair<String, String> match(String msg) {
        if (msg == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(msg);
        return matcher.matches() ? new Pair<>(matcher.group(1), matcher.group(2)) : null;
    }
}

/*
 * Walks strings by code point, never by char, so a surrogate pair is tested and then kept, dropped
 * or encoded as one character. All three public methods share isEmoji for that test, and a null
 * source throws NullPointerException at source.length().
 */
package com.evnorix.box.utils;

/**
 * 表情处理。An emoji here is a character outside the Basic Multilingual Plane (four bytes in
 * UTF-8), or the joiner U+200D or the selector U+FE0F that glue such characters together.
 */
public class EmojiUtils {

    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x10000 || codePoint == 0x200D || codePoint == 0xFE0F;
    }

    public static boolean containsEmoji(String source) {
        // Steps by charCount, which is 2 for a supplementary character and 1 otherwise, so i
        // always lands on the start of a code point. Returns at the first match, so an empty
        // string gives false.
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Drops every emoji and keeps the rest, e.g. "好😀玩" gives "好玩".
     */
    public static String filterEmoji(String source) {
        // The input length is enough capacity, since dropping characters never makes the result
        // longer.
        StringBuilder builder = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (!isEmoji(codePoint)) {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    /**
     * Writes every emoji as an HTML character reference and keeps the rest, e.g. "好😀" gives
     * "好&#128512;", which Html.fromHtml turns back into the emoji.
     */
    public static String encode(String source) {
        StringBuilder builder = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) {
                // Writes the decimal code point, e.g. U+1F600 becomes 128512, so the output is
                // longer than the input and the builder grows past its first capacity.
                builder.append("&#").append(codePoint).append(';');
            } else {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }
}

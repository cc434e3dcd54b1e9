/*
 * Holds one emoji as a String built from a code point.
 */
package com.qualatec.cloudcampus.view.emoji;

/**
 * 一个表情字符
 */
public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /**
     * Code points above U+FFFF become a surrogate pair, so the string holds two chars.
     */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}

/*
 * Builds one Emojicon per code point, once, when the class loads.
 */
package com.qualatec.cloudcampus.view.emoji;

/**
 * 表情键盘上的表情: Unicode 表情块 U+1F600..U+1F64F
 */
public class EmojiconData {
    /**
     * 0x1F64F - 0x1F600 + 1 gives 80 entries; index i holds code point 0x1F600 + i.
     */
    public static final Emojicon[] EMOJIS = new Emojicon[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < EMOJIS.length; i++) {
            EMOJIS[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }
}

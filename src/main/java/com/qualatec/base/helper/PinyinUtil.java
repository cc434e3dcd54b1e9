/*
 * Converts text to pinyin one character at a time with a shared pinyin4j format: lower case, no
 * tone marks, and ü written as v. getPinyin appends the whole first reading of each character, and
 * getSpell appends only its first letter.
 */
package com.qualatec.base.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case pinyin of names through pinyin4j; other characters are kept, lower-cased.
 */
public class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The full pinyin, e.g. "张三" gives "zhangsan". */
    public static String getPinyin(String text) {
        return convert(text, false);
    }

    /** The first letter of each syllable, e.g. "张三" gives "zs". */
    public static String getSpell(String text) {
        return convert(text, true);
    }

    private static String convert(String text, boolean initialsOnly) {
        StringBuilder result = new StringBuilder();
        // Null text gives an empty string.
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] syllables = null;
            try {
                // A character with several readings returns an array of them, and only the first
                // is used. A character with no reading leaves syllables null, and so does a format
                // error, because the catch leaves it unset.
                syllables = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (syllables != null && syllables.length > 0) {
                // For example, 张 gives "zhang", which appends "z" when initialsOnly is set.
                result.append(initialsOnly ? syllables[0].substring(0, 1) : syllables[0]);
            } else {
                // Non-Chinese characters pass through lower-cased; for example, "A1" gives "a1".
                result.append(Character.toLowerCase(c));
            }
        }
        return result.toString();
    }
}

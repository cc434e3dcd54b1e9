/*
 * Checks strings against regular expressions for character sets and phone numbers; matches
 * compiles the pattern on every call and requires the whole input to match.
 */
package com.qualatec.cloudcampus.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /** 数字字母组合 */
    public  static final String REGEX_ALPHANUMERIC = "[A-Z,a-z,0-9]*";

    public static boolean matches(String regex, String input) {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public static boolean isAlphanumeric(String input) {
        return matches(REGEX_ALPHANUMERIC, input);
    }

    public static boolean isMobileNumber(String userName) {
        // 匹配手机号码
        String qq = "^[1]([358]{1}[0-9]{1}|59|58|88|89)[0-9]{8}$";
        return matches(qq, userName);
    }
    /**
     * 校验手机号码
     */
    public static boolean isPhoneNumber(String phoneNo) {
        final String phoneRegx = "^1\\d{10}$";//验证手机号码
        Pattern urlValidator = Pattern.compile(phoneRegx);
        // Because of the ^ and $ anchors, find checks the whole trimmed string, so " 13000000000 "
        // passes and "130000000001" fails; a null argument throws on trim.
        if (urlValidator.matcher(phoneNo.trim()).find()) {
            return true;
        } else {
            return false;
        }
    }
}

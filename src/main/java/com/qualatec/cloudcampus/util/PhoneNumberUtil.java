package com.qualatec.cloudcampus.util;

public class PhoneNumberUtil {

    /** A mobile number: 1 and ten more digits. */
    public static boolean isPhoneNumber(String number) {
        return RegexUtils.isPhoneNumber(number);
    }
}

package com.qualatec.common.util;

/**
 * Adds a suffix before a file's extension: addSuffix("a/b.jpg", "_s") is "a/b_s.jpg".
 */
public class FileNameUtils {

    public static String addSuffix(String name, String suffix) {
        int dot = name.lastIndexOf('.');
        if (dot <= name.lastIndexOf('/')) {
            return name + suffix;
        }
        return name.substring(0, dot) + suffix + name.substring(dot);
    }

    public static String insertSuffix(String path, String suffix) {
        return addSuffix(path, suffix);
    }
}

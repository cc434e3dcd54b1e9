package com.qualatec.cloudcampus;

import com.qualatec.base.util.FileUtils;

public class AppConstants {
    /** Folder of camera shots; files there are deleted once copied or cropped. */
    public static final String captureDirPath = FileUtils.getDirPath("capture");
    /** Folder of the copies that pending feeds upload from. */
    public static final String tempDirPath = FileUtils.getDirPath("temp");
    /** Cache key of the class last chosen in behaviour registration. */
    public static final String classMemoryTag = "classMemoryTag";
}

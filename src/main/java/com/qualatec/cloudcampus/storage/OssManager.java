package com.qualatec.cloudcampus.storage;

import com.a.a.a.a.OSSClient;

/**
 * Holds the one object-storage client of the app.
 */
public class OssManager {
    private static final OssManager instance = new OssManager();

    private final OSSClient client = new OSSClient();

    public static OssManager getInstance() {
        return instance;
    }

    public OSSClient getClient() {
        return client;
    }
}

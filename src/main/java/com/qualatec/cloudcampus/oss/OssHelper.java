package com.qualatec.cloudcampus.oss;

import com.a.a.a.a.a.a_2;
import com.a.a.a.a.b_2;
import com.a.a.a.a.c.c_2;
import com.a.a.a.a.d.ai;
import com.a.a.a.a.d.aj;
import com.a.a.a.a.e_2;
import com.qualatec.cloudcampus.storage.OssManager;

/**
 * Puts a local file into the object store as bucket/name.
 */
public class OssHelper {

    /** Returns the task, which can be cancelled; the callback runs on the main thread. */
    public static c_2 asyncUpload(String bucket, String name, String path, a_2<ai, aj> callback) {
        return OssManager.getInstance().getClient().a(new ai(bucket, name, path), callback);
    }

    /** Blocks until stored; a failure is thrown as a RuntimeException. */
    public static aj upload(String bucket, String name, String path) {
        try {
            return OssManager.getInstance().getClient().a(new ai(bucket, name, path));
        } catch (b_2 | e_2 e) {
            throw new RuntimeException(e);
        }
    }
}

// Stand-in for the object-storage SDK's client: objects are files that the backend stand-in serves back by URL.
package com.a.a.a.a;

import android.os.Handler;
import android.os.Looper;

import com.a.a.a.a.a.a_2;
import com.a.a.a.a.c.c_2;
import com.a.a.a.a.d.ab;
import com.a.a.a.a.d.ai;
import com.a.a.a.a.d.aj;
import com.a.a.a.a.d.r;
import com.a.a.a.a.d.s;
import com.a.a.a.a.d.x;
import com.a.a.a.a.d.y;
import com.qualatec.cloudcampus.net.NetConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/*
 * Object <bucket>/<key> is the file <dir>/<bucket>/<key>, dir = system property "oss.dir"
 * (default java.io.tmpdir + "/oss"). The backend stand-in serves it at <serverUrl>/oss/<bucket>/<key>.
 * Async calls work on a background thread and call back on the main thread.
 */
public class OSSClient {
    private interface Op<T> {
        T run() throws b_2, e_2;
    }

    public static File dir() {
        return new File(System.getProperty("oss.dir", System.getProperty("java.io.tmpdir") + "/oss"));
    }

    /** The URL at which the backend stand-in serves an object. */
    public static String publicUrl(String bucket, String key) {
        return NetConfig.getServerUrl() + "/oss/" + bucket + "/" + key;
    }

    /** Get. */
    public c_2 a(final r request, a_2<r, s> callback) {
        return async(request, callback, () -> {
            File file = new File(dir(), request.a() + "/" + request.b());
            if (!file.isFile()) {
                throw new e_2("NoSuchKey", "The specified key does not exist: " + request.b());
            }
            try {
                return new s(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                throw new b_2(e);
            }
        });
    }

    /** List the keys of a bucket that start with the prefix, sorted; a folder is listed as its own key ending in "/". */
    public y a(x request) throws b_2, e_2 {
        Path bucket = new File(dir(), request.a()).toPath();
        List<ab> objects = new ArrayList<>();
        if (Files.isDirectory(bucket)) {
            try (Stream<Path> files = Files.walk(bucket)) {
                files.filter(p -> !p.equals(bucket))
                        .map(p -> bucket.relativize(p).toString().replace(File.separatorChar, '/') + (Files.isDirectory(p) ? "/" : ""))
                        .filter(key -> key.startsWith(request.c()))
                        .sorted()
                        .forEach(key -> objects.add(new ab(key)));
            } catch (IOException e) {
                throw new b_2(e);
            }
        }
        return new y(objects);
    }

    /** Put a local file. */
    public aj a(ai request) throws b_2, e_2 {
        File target = new File(dir(), request.a() + "/" + request.b());
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(request.c()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new b_2(e);
        }
        return new aj(200);
    }

    /** Async put. */
    public c_2 a(final ai request, a_2<ai, aj> callback) {
        return async(request, callback, () -> a(request));
    }

    private static <Q, T> c_2 async(final Q request, final a_2<Q, T> callback, final Op<T> op) {
        final c_2 task = new c_2();
        new Thread(() -> {
            T result = null;
            b_2 clientException = null;
            e_2 serviceException = null;
            try {
                result = op.run();
            } catch (b_2 e) {
                clientException = e;
            } catch (e_2 e) {
                serviceException = e;
            }
            final T res = result;
            final b_2 ce = clientException;
            final e_2 se = serviceException;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (task.isCanceled()) {
                    return;
                }
                if (ce == null && se == null) {
                    callback.a(request, res);
                } else {
                    callback.a(request, ce, se);
                }
            });
        }).start();
        return task;
    }
}

/*
 * Writes every message to android.util.Log and also keeps the latest formatted lines in a static
 * deque that readLogs() joins on demand. Each public method only picks a level and a tag, and the
 * default tag is used when none is given. All of them go through the synchronized write(), so
 * appends, trimming and reading hold the class lock and never interleave. The two Throwable
 * overloads append the stack trace after a newline, at INFO or ERROR.
 */
package logging.core;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * The app's log: writes to android.util.Log and keeps the most recent lines in memory for
 * readLogs().
 */
public class Logger {
    private static final String TAG = "CloudCampus";
    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> recent = new ArrayDeque<>();

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void log(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(Throwable throwable, String msg) {
        write(Log.INFO, TAG, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void warn(String msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void w(String msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void error(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        write(Log.ERROR, TAG, msg + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * The kept entries, oldest first, each after the "*log_" marker that RecentLogActivity splits
     * on; null when nothing was logged.
     */
    public static synchronized String readLogs() {
        if (recent.isEmpty()) {
            return null;
        }
        StringBuilder logs = new StringBuilder();
        for (String line : recent) {
            logs.append("*log_").append(line);
        }
        return logs.toString();
    }

    private static synchronized void write(int level, String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.println.
        Log.println(level, tag, String.valueOf(msg));
        // The letter is indexed by the offset from Log.DEBUG: DEBUG 3 gives 'D', INFO 4 'I', WARN
        // 5 'W' and ERROR 6 'E'. Only these four levels are passed in.
        recent.addLast("DIWE".charAt(level - Log.DEBUG) + "/" + tag + ": " + msg);
        // The check runs after each append, so the deque holds at most MAX_LINES entries: the
        // 501st line pushes out the oldest.
        if (recent.size() > MAX_LINES) {
            recent.removeFirst();
        }
    }
}

package android.os;

/**
 * Test class path only. Robolectric runs the app on its own copy of the Android classes; this
 * one answers libraries that probe the system class loader for Android (RxJava's
 * PlatformDependent), where the real class cannot initialise outside Robolectric's sandbox.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 0;
    }
}

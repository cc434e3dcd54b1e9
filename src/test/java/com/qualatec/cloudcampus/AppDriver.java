package com.qualatec.cloudcampus;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.stub.BackendServer;
import com.qualatec.cloudcampus.ui.LoginActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.util.UrlRouter;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import logging.core.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Drives the app as a user does: from the launcher, against the backend stand-in started in this
 * JVM on a free loopback port, which the app reaches through its own environment setting.
 */
public final class AppDriver {
    private static BackendServer backend;
    private static Application backendApp;
    private static Instrumentation lastInstrumentation;
    private static ActivityLifecycleMonitor lastScreens;

    private AppDriver() {
    }

    /** The backend stand-in of the running test: each test has its own app, and its own store. */
    public static synchronized BackendServer backend() {
        Application app = RuntimeEnvironment.getApplication();
        if (backend == null || backendApp != app) {
            if (backend != null) {
                backend.stop();
            }
            endLastProcess();
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            backendApp = app;
        }
        return backend;
    }

    /**
     * The last test's app is gone, as its process would be: its screens are closed (else they stay
     * resumed, keep their event subscriptions and reload on every event of the later tests), and
     * the per-user databases it opened in its own data folder, and the file provider's folders,
     * are forgotten.
     */
    private static void endLastProcess() {
        if (lastScreens != null) {
            List<Activity> open = new ArrayList<>();
            for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED}) {
                open.addAll(lastScreens.getActivitiesInStage(stage));
            }
            for (Activity activity : open) {
                Stage stage = lastScreens.getLifecycleStageOf(activity);
                activity.finish();
                if (stage == Stage.RESUMED) {
                    lastInstrumentation.callActivityOnPause(activity);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    lastInstrumentation.callActivityOnStop(activity);
                }
                lastInstrumentation.callActivityOnDestroy(activity);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        lastInstrumentation = InstrumentationRegistry.getInstrumentation();
        lastScreens = ActivityLifecycleMonitorRegistry.getInstance();
        try {
            Field helpers = DatabaseHelper.class.getDeclaredField("helpers");
            helpers.setAccessible(true);
            ((Map<?, ?>) helpers.get(null)).clear();
            Field providerFolders = FileProvider.class.getDeclaredField("sCache");
            providerFolders.setAccessible(true);
            ((Map<?, ?>) providerFolders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The environment picker's setting ("netEnvironment"), pointed at the stand-in. */
    public static void pointAtBackend() {
        // Each test gets a new Application, as a new process would; the network queue built for
        // the last one is built again, as the process would.
        try {
            Field manager = NetworkManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String url = backend().getUrl();
        CacheHelper.put(RuntimeEnvironment.getApplication(), NetConfig.NET_ENVIRONMENT_KEY, url);
        NetConfig.setServerUrl(url);
        CacheHelper.put(RuntimeEnvironment.getApplication(), SplashScreenActivity.FIRST_LAUNCH_KEY, false);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; the network answers
     * on other threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // About 15 s of real time; the looper's own clock moves 100 ms a round.
        for (int i = 0; i < 750; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        String log = Logger.readLogs();
        fail("timed out waiting for " + what + "; app log:\n"
                + (log == null ? "" : log.substring(Math.max(0, log.length() - 3000))));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The gallery holds these pictures (MediaStore answers with their paths). */
    public static void gallery(List<String> paths) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String path : paths) {
                    cursor.addRow(new Object[]{path});
                }
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Starts the activity that {@code from} started last, waiting for it if need be. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launcher to login screen. */
    public static LoginActivity openLogin() {
        backend(); // at a test's start: the last test's screens end first
        if (AccountManager.getInstance().isLogin()) {
            // Let the last user's screens take their pending replies before that user is gone.
            for (int i = 0; i < 25; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
            }
            AccountManager.getInstance().logout();
        }
        pointAtBackend();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    /** Launcher, login screen, sign-in; returns the main screen. */
    public static MainActivity signIn(String user, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.edit_login_username, user);
        type(login, R.id.edit_login_password, password);
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        assertNotNull(edit);
        edit.setText(text);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View v) {
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and opens a screen by its in-app link, "yxy://" + route. */
    public static <T extends Activity> T route(String user, String route, Class<T> type) {
        MainActivity main = signIn(user, "abc123");
        UrlRouter.getInstance().open(main, "yxy://" + route);
        return next(main, type);
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().contains(text);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The text view under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the text to show under root, then clicks the row or card holding it. */
    public static void clickText(View root, String text) {
        waitUntil("text " + text, () -> findText(root, text) != null);
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** The rows of the lists (RecyclerView or ListView) inside a view. */
    public static List<View> rows(View v) {
        List<View> out = new ArrayList<>();
        if (v instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.add(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.add(list.getAdapter().getView(i, null, list));
            }
        } else {
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(rows(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of a list that shows a text, or null. */
    public static View row(View list, String text) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (View row : rows(list)) {
            if (hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** Whether a pull-to-refresh list has its answer: it shows its cache first, then refreshes. */
    public static boolean refreshed(View pullList) {
        return !((SwipeRefreshLayout) ((ViewGroup) pullList).getChildAt(0)).isRefreshing();
    }

    public static View waitRow(Activity a, int listId, String text) {
        waitUntil("row " + text, () -> row(a.findViewById(listId), text) != null);
        return row(a.findViewById(listId), text);
    }
}

package photo.grid.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import backend.BackendServer;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its launcher against a fresh backend stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String MOBILE = "9876543210", PASSWORD = "secret1";
    protected BackendServer backend;
    /** The controller of the activity that follow() built last. */
    protected static ActivityController<? extends Activity> controller;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0);
        System.setProperty("backend.url", backend.url());
        // AsyncTasks run their background work as soon as they are started; results still arrive
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the launcher activity and lets the splash run its 3 s. */
    protected static SplashScreenActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        idleFor(3000);
        return splash;
    }

    /** Builds the activity that {@code from} started last, checking that it is of class {@code next}. */
    protected static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        ActivityController<T> built = Robolectric.buildActivity(next, intent).setup();
        controller = built;
        idle();
        return built.get();
    }

    protected static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Posts a page to the backend as the app does. */
    protected static String post(String page, String query, Object... values) {
        return new NetworkHelper(RuntimeEnvironment.getApplication()).post(SecureKeys.loadKey() + page, String.format(query, values));
    }

    protected static void registerUser(String name, String mobile, String password) {
        post(ApiConstants.registrationPage, ApiConstants.registrationQuery, name, mobile, "", password, "", "", "", "", "");
    }

    /** Registers a user, starts the app and logs in; returns the main screen. */
    protected static MainActivity startLoggedIn() {
        registerUser("Ann", MOBILE, PASSWORD);
        LogInActivity login = follow(launch(), LogInActivity.class);
        type(login, R.id.edt_mobile_login, MOBILE);
        type(login, R.id.edt_password_login, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return follow(login, MainActivity.class);
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A finger's tap on the middle of a view inside {@code parent}. */
    protected static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}

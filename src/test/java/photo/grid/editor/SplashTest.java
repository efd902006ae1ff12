/*
 * Covers the launcher splash: where it sends a logged-out or a logged-in user, the ad and count
 * settings it stores from the backend, and what happens when a permission is denied. The denial
 * test walks through two dialogs to the app's settings page and then back through the activity
 * lifecycle. It checks that the next screen is started once only.
 */
package photo.grid.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import photo.grid.editor.common.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void loggedOutStartStoresAdSettingsAndOpensLogIn() {
        follow(launch(), LogInActivity.class);
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // Each expected value is what the local backend returns; the splash is expected to store
        // all of them before login opens.
        assertEquals("interstitial-stand-in", prefs.getInterstitialAdCode());
        assertEquals("0", prefs.getInterstitialAdTypeId());
        assertEquals("2", prefs.getBannerAdId());
        assertEquals("banner-stand-in", prefs.getBannerAdCode());
        assertEquals("1", prefs.getBannerAdTypeId());
        assertEquals("2,6", prefs.getViewClicks());
        assertEquals("4,8", prefs.getViewCount());
        assertEquals("0", prefs.getImei());
    }

    @Test
    public void loggedInStartOpensMain() {
        new AppPrefs(RuntimeEnvironment.getApplication()).setLogin(true);
        follow(launch(), MainActivity.class);
    }

    @Test
    public void permissionsDeniedForGoodLeadToTheSettingsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<SplashScreenActivity> built = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = built.get();
        // Only CAMERA is denied, so the splash requests permissions with request code 100.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The first permission in splash.PERMISSIONS is answered as denied and the other three as
        // granted.
        splash.onRequestPermissionsResult(100, splash.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The negative button on the first dialog is expected to bring up a second dialog rather
        // than end the flow.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog again = latestDialog();
        assertTrue(again != dialog && again.isShowing());
        // Earlier starts are cleared so the next read finds only the settings intent.
        shadowOf(splash).clearNextStartedActivities();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:photo.grid.editor", settings.getDataString());

        // Back from the settings page with the permission granted: the next screen opens once.
        shadowOf(splash).clearNextStartedActivities();
        // Stop, grant, restart, deliver the result for code 101, then resume: the order in which
        // an activity comes back from a page it started for a result.
        built.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        built.restart();
        shadowOf(splash).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        built.resume();
        idleFor(3000);
        assertEquals(LogInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null shows that only one start was queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

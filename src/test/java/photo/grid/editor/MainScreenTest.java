/*
 * Drives the main screen after a full login against the local backend and checks its app list, the
 * three-column "more apps" grid, and the share, rate and back-confirmation actions.
 * checkListAndTapFirst is shared by the list and grid tests. addActivityFor, used after
 * Robolectric's activity checking is switched on, lets exactly one intent resolve while the others
 * fail, so the tests can see what a screen does when its first intent has no handler.
 */
package photo.grid.editor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import photo.grid.editor.common.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /** Lays out the list, waits for the first row's logo from the stand-in, then taps that row. */
    private void checkListAndTapFirst(android.app.Activity activity, int listId, int logoId) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // The list is filled before layout; the backend is expected to return three apps.
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out the window at 1080×1920 makes the RecyclerView create its rows;
        // without it getChildAt(0) would return null.
        layOut(activity.getWindow().getDecorView());
        ImageView logo = (ImageView) list.getChildAt(0).findViewById(logoId);
        // The logo loads outside the main looper, so each round sleeps 20 ms of real time and
        // advances the looper 100 ms. Up to 100 rounds give it about 2 s to arrive before the
        // assertion.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(20);
            idleFor(100);
        }
        assertNotNull(logo.getDrawable());
        // Tapping through dispatchTouchEvent at the row's centre goes through the list's own touch
        // handling instead of calling a click listener.
        tap(list, list.getChildAt(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.gridmaker", open.getDataString());
    }

    @Test
    public void mainListsTheAppsWithLogosAndOpensTheTappedOne() throws Exception {
        MainActivity main = startLoggedIn();
        checkListAndTapFirst(main, R.id.recycle, R.id.logoimg);
    }

    @Test
    public void moreAppsShowsTheSameAppsInAThreeColumnGrid() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.moreapp).performClick();
        MoreAppActivity more = follow(main, MoreAppActivity.class);
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.moreapprecycle);
        assertEquals(3, ((android.support.v7.widget.StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        checkListAndTapFirst(more, R.id.moreapprecycle, R.id.moreappimg);

        // No app opens the link: the system's chooser is offered instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves fails.
        // Registering only ACTION_CHOOSER means the market link cannot open, so the tap is
        // expected to fall back to the chooser.
        addActivityFor(more, new Intent(Intent.ACTION_CHOOSER));
        tap(grid, grid.getChildAt(0));
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the original market intent in EXTRA_INTENT.
        assertEquals("market://details?id=com.example.gridmaker", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void offlineMainAndMoreAppsCloseTheLoadingDialog() {
        // A stored login flag makes the splash open the main screen directly.
        new AppPrefs(RuntimeEnvironment.getApplication()).setLogin(true);
        SplashScreenActivity splash = launch();
        // Going offline after the splash and before main is built means main's own loading sees no
        // network. The loading dialog is then expected to be closed rather than left showing.
        goOffline();
        MainActivity main = follow(splash, MainActivity.class);
        assertFalse(latestDialog().isShowing());
        main.findViewById(R.id.moreapp).performClick();
        follow(main, MoreAppActivity.class);
        assertFalse(latestDialog().isShowing());
    }

    private static void addActivityFor(android.app.Activity activity, Intent intent) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        // The package and class names only need to be non-empty for the shadow package manager to
        // resolve the intent.
        resolveInfo.activityInfo.packageName = "system";
        resolveInfo.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
    }

    @Test
    public void shareSendsTheReferralCodeThroughTheChooser() {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The referral code comes from the logged-in user's record on the backend.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("refer code PG1001"));
    }

    @Test
    public void rateOpensTheMarketOrFallsBackToTheWeb() {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.rateapp).performClick();
        // Activity checking is still off here, so the market intent is recorded even though
        // nothing handles it.
        assertEquals("market://details?id=photo.grid.editor", shadowOf(main).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=photo.grid.editor";
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Now only the web URL resolves, so the second click is expected to open it after the
        // market intent fails.
        addActivityFor(main, new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        main.findViewById(R.id.rateapp).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = startLoggedIn();
        main.onBackPressed();
        Dialog dialog = latestDialog();
        // "No" closes the dialog and leaves the activity running; the second back press followed
        // by "yes" finishes it.
        dialog.findViewById(R.id.nobutton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        latestDialog().findViewById(R.id.yesbutton).performClick();
        assertTrue(main.isFinishing());
    }
}

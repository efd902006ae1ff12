/*
 * Tests the task screen, a MainFragment that shows a summary or a task fragment in
 * R.id.sentenceframe. It covers the limit and progress counters, which task "next" opens, the task
 * timers and how results are recorded. openTasks logs in and posts finished tasks of each kind
 * directly to the operation page before opening the screen, so the counters start from known
 * values. next() and finishTask() drive AppTestBase's shared controller, which follow() always
 * sets to the activity it built last.
 */
package photo.grid.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.fragment.ClickFragment;
import photo.grid.editor.fragment.InstallFragment;
import photo.grid.editor.fragment.MainFragment;
import photo.grid.editor.fragment.TaskFragment;
import photo.grid.editor.fragment.ViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TasksTest extends AppTestBase {

    /** Logs in, records finished tasks of each kind (0 view, 1 install, 2 click) and opens the task screen. */
    private MainFragment openTasks(int... doneByKind) {
        MainActivity main = startLoggedIn();
        for (int kind = 0; kind < doneByKind.length; kind++) {
            for (int i = 0; i < doneByKind[kind]; i++) {
                // The loop index is passed as the task kind; the other arguments are the same for
                // every post.
                post(ApiConstants.operationPage, ApiConstants.installQuery, 1, kind, 2, 1, "", "", "");
            }
        }
        main.findViewById(R.id.task).performClick();
        MainFragment tasks = follow(main, MainFragment.class);
        // The summary, TaskFragment, is the first thing shown.
        assertTrue(shown(tasks) instanceof TaskFragment);
        return tasks;
    }

    private static Fragment shown(MainFragment tasks) {
        return tasks.getSupportFragmentManager().findFragmentById(R.id.sentenceframe);
    }

    private static String text(MainFragment tasks, int id) {
        return ((TextView) tasks.findViewById(id)).getText().toString();
    }

    /** "next": the interstitial shows and closes over the screen, which then resumes. */
    private Fragment next(MainFragment tasks) {
        tasks.findViewById(R.id.gonext).performClick();
        idle();
        // Pausing and resuming mimics the interstitial covering the screen and then closing; the
        // shown fragment is read after the resume.
        controller.pause().resume();
        idle();
        return shown(tasks);
    }

    /** Lets the task's timer run out, then presses OK on the result dialog. */
    private void finishTask(MainFragment tasks, long seconds) {
        // An extra 100 ms beyond the timer covers its final tick.
        idleFor(seconds * 1000 + 100);
        latestDialog().findViewById(R.id.okbutton).performClick();
        idle();
        assertTrue(shown(tasks) instanceof TaskFragment);
    }

    private static void clickBanner(MainFragment tasks) {
        ((LinearLayout) tasks.findViewById(R.id.toplinearlayout)).getChildAt(0).performClick();
    }

    @Test
    public void taskScreenShowsLimitsAndProgressAndNextOpensATask() {
        MainFragment tasks = openTasks(1, 0, 1);
        // Limits of 5 views, 2 installs and 2 clicks alternate with the progress from openTasks(1,
        // 0, 1): 1 view, 0 installs, 1 click.
        assertEquals("5 1 2 0 2 1", text(tasks, R.id.viewtask) + " " + text(tasks, R.id.complete_view) + " "
                + text(tasks, R.id.downloadtask) + " " + text(tasks, R.id.complete_download) + " "
                + text(tasks, R.id.clicktask) + " " + text(tasks, R.id.complete_click));
        // With 1 view and 1 click done, "next" is expected to open a click task, like the first
        // case in navigateByProgressFollowsTheTaskRules.
        assertTrue(next(tasks) instanceof ClickFragment);
    }

    @Test
    public void nextWithoutAnInterstitialCodeOpensTheTaskAtOnce() {
        MainFragment tasks = openTasks();
        // The code is cleared after the screen is open, so it affects only this press.
        new AppPrefs(RuntimeEnvironment.getApplication()).setInterstitialAdCode("");
        tasks.findViewById(R.id.gonext).performClick();
        idle();
        assertTrue(shown(tasks) instanceof ViewFragment);
    }

    @Test
    public void viewTaskReportsTheViewAfterItsSecondsAndReturns() {
        MainFragment tasks = openTasks();
        assertTrue(next(tasks) instanceof ViewFragment);
        // Leaving the screen stops the countdown; coming back starts it again.
        idleFor(3000);
        controller.pause().resume();
        finishTask(tasks, 5);
        // The view count rises from 0 to 1 both on screen and in AppPrefs.
        assertEquals("1", text(tasks, R.id.complete_view));
        assertEquals("1", new AppPrefs(RuntimeEnvironment.getApplication()).getSuccessView());
    }

    @Test
    public void clickTaskReportsTheClickAfterItsSecondsAndReturns() {
        MainFragment tasks = openTasks(2);
        assertTrue(next(tasks) instanceof ClickFragment);
        // Ten seconds pass without a banner click and the click task stays shown; its timer leads
        // to the result dialog only after the click.
        idleFor(10000);
        assertTrue(shown(tasks) instanceof ClickFragment);
        clickBanner(tasks);
        finishTask(tasks, 5);
        assertEquals("1", text(tasks, R.id.complete_click));
    }

    @Test
    public void installTaskReportsTheInstalledPackageAndReturns() {
        MainFragment tasks = openTasks(2, 0, 2);
        assertTrue(next(tasks) instanceof InstallFragment);
        clickBanner(tasks);
        // A PACKAGE_ADDED broadcast for the promoted package acts as its installation; the app is
        // expected to confirm it with a toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gridmaker")));
        idle();
        assertEquals("Done..!", ShadowToast.getTextOfLatestToast());
        // Passing 0 seconds idles only the 100 ms margin before OK is pressed.
        finishTask(tasks, 0);
        assertEquals("1", text(tasks, R.id.complete_download));
    }

    @Test
    public void navigateByProgressFollowsTheTaskRules() {
        MainFragment tasks = openTasks();
        TaskFragment taskFragment = (TaskFragment) shown(tasks);
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // Limits from the stand-in: 5 views, 2 installs, 2 clicks; clicks come at 2 and 6 done, installs at 4 and 8.
        Object[][] cases = {
                {1, 0, 1, ClickFragment.class},
                {2, 0, 2, InstallFragment.class},
                {1, 0, 0, ViewFragment.class},
                {5, 0, 0, ClickFragment.class},
                {5, 0, 2, InstallFragment.class},
                {6, 2, 2, ViewFragment.class},
        };
        // Each case sets the three progress counters in AppPrefs and expects navigateByProgress to
        // show the given class. For example, {5, 0, 0} has the view limit reached and no clicks
        // done, and a click task is expected.
        for (Object[] c : cases) {
            prefs.setSuccessView(c[0].toString());
            prefs.setSuccessInstall(c[1].toString());
            prefs.setSuccessClick(c[2].toString());
            taskFragment.navigateByProgress();
            idle();
            Fragment task = shown(tasks);
            // The message puts the case's counts first, so a failure names its case.
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], task.getClass());
            Bundle args = task.getArguments();
            // Each task kind stores its seconds under its own key; whichever kind is shown, the
            // value is expected to be 5.
            assertEquals(5, args.getInt(args.containsKey("View_second") ? "View_second"
                    : args.containsKey("click_second") ? "click_second" : "install_second"));
        }
        Fragment before = shown(tasks);
        // With every counter at its limit (5, 2 and 2), no task opens: a completion toast appears
        // and the shown fragment stays the same.
        prefs.setSuccessView("5");
        prefs.setSuccessInstall("2");
        prefs.setSuccessClick("2");
        taskFragment.navigateByProgress();
        idle();
        assertEquals("your task has been completed..!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown(tasks));
    }
}

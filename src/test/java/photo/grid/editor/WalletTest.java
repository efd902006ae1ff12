/*
 * Tests the wallet and recharge-history screens, both opened as MainFragment from the main screen.
 * startWithBalanceOf6 logs in and then credits one view and one install task by posting them to
 * the operation page, so the wallet should show 6. recharge enters an amount, submits it and idles
 * so the reply's toast can be read.
 */
package photo.grid.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.fragment.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WalletTest extends AppTestBase {

    /** Logs in after one view (1) and one install (5) task have been credited. */
    private MainActivity startWithBalanceOf6() {
        MainActivity main = startLoggedIn();
        post(ApiConstants.operationPage, ApiConstants.installQuery, 1, 0, 2, 1, "", "", "");
        // The second argument 1 marks an install, which also carries a package name, unlike the
        // view posted above with an empty one.
        post(ApiConstants.operationPage, ApiConstants.installQuery, 1, 1, 2, 1, "pkg", "", "");
        return main;
    }

    private static void recharge(MainFragment wallet, String amount) {
        ((TextView) wallet.findViewById(R.id.editrecharge)).setText(amount);
        wallet.findViewById(R.id.submitrecharge).performClick();
        idle();
    }

    @Test
    public void walletShowsTheEarnedBalanceAndSendsOnlyAllowedRecharges() {
        MainActivity main = startWithBalanceOf6();
        main.findViewById(R.id.wallet).performClick();
        MainFragment wallet = follow(main, MainFragment.class);
        // 1 for the view plus 5 for the install gives 6, shown with the rupee sign.
        assertEquals("Total balance: 6 \u20b9", ((TextView) wallet.findViewById(R.id.count)).getText().toString());
        recharge(wallet, "");
        assertEquals("Enter the amount to recharge", ShadowToast.getTextOfLatestToast());
        // 7 is above the balance of 6, so the range message is expected; 4 falls within 1 to 6 and
        // is sent.
        recharge(wallet, "7");
        assertEquals("The amount must be between 1 and your balance of 6", ShadowToast.getTextOfLatestToast());
        recharge(wallet, "4");
        assertEquals("Your recharge request has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletClosesTheLoadingDialogOfflineAndToastsAReplyThatComesAfterLeaving() {
        MainActivity main = startWithBalanceOf6();
        main.findViewById(R.id.wallet).performClick();
        MainFragment wallet = follow(main, MainFragment.class);
        ((TextView) wallet.findViewById(R.id.editrecharge)).setText("4");
        wallet.findViewById(R.id.submitrecharge).performClick();
        // The activity is destroyed before the looper runs, so the reply is handled after the
        // screen is gone; the success toast is still expected.
        controller.pause().stop().destroy();
        idle();
        assertEquals("Your recharge request has been sent", ShadowToast.getTextOfLatestToast());

        // While offline, both opening the wallet and submitting a recharge are expected to leave
        // no loading dialog showing.
        goOffline();
        main.findViewById(R.id.wallet).performClick();
        wallet = follow(main, MainFragment.class);
        assertFalse(latestDialog().isShowing());
        recharge(wallet, "4");
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void historyListsTheUsersRechargeRequests() {
        MainActivity main = startWithBalanceOf6();
        // Two recharge requests, for 4 and 2, are posted for the user's mobile number, and the
        // history is expected to list both.
        post(ApiConstants.rechargeRequestPage, ApiConstants.rechargeQuery, 1, 1, MOBILE, 4, "");
        post(ApiConstants.rechargeRequestPage, ApiConstants.rechargeQuery, 1, 1, MOBILE, 2, "");
        main.findViewById(R.id.history).performClick();
        MainFragment history = follow(main, MainFragment.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.historyrecycle);
        layOut(history.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row holds the second request, the one for 2.
        View row = list.getChildAt(1);
        String[] fields = new String[6];
        int[] ids = {R.id.name, R.id.method, R.id.contact, R.id.amount, R.id.date, R.id.status};
        for (int i = 0; i < ids.length; i++) {
            fields[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        // The date field is left out here because its value depends on the day; the status of a
        // new request is Pending.
        assertEquals("Ann|1|" + MOBILE + "|\u20b9 2|Pending", fields[0] + "|" + fields[1] + "|" + fields[2] + "|" + fields[3] + "|" + fields[5]);
        // Only the date's length, 10 characters, is checked.
        assertEquals(10, fields[4].length());
    }
}

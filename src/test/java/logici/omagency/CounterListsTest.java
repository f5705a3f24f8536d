/*
 * Robolectric tests of the counter user's list screens, run against FuelServer, which up() starts
 * before each test. Each test logs in as counter1, opens a list through the home screen's menu,
 * reads the rows, taps a row to open its detail screen and checks the result both on screen and on
 * the server. Lists load asynchronously, so every check waits through Steps.await. reload pauses
 * and resumes a list so that it fetches again, which is how a finished refund is seen to leave the
 * list.
 */
package logici.omagency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import logici.omagency.activity.AllTokensActivity;
import logici.omagency.activity.RefundListActivity;
import logici.omagency.activity.TokenDetail;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.FuelServer;

/** Counter lists (JOBS.md 14-15): all tokens, refunds, completing a refund; from a counter user's login. */
@RunWith(RobolectricTestRunner.class)
public class CounterListsTest {
    @Before
    public void up() {
        Steps.server();
    }

    @Test
    public void allTokensListsEveryTokenWithItsStatus() {
        Activity list = open(Steps.login("counter1", "counter123"), AllTokensActivity.class, R.id.allTokens).get();
        // The list fills in after the reply arrives, so the rows are only compared once all four
        // are on screen.
        Steps.await(() -> rows(list).size() == 4);
        assertEquals(List.of("97 TN01AB1234 500.00 Closed", "98 TN09CD5678 400.00 Pending",
                "99 TN10XY4321 300.00 Pending", "100 KA05EF9012 1000.00 Pending"), rows(list));
    }

    @Test
    public void tokenClosedBelowItsAmountIsRefundedAndLeavesTheList() {
        Activity home = Steps.login("counter1", "counter123");
        // Token 98 is worth 400.00; closing it with 300 of fuel leaves 400 - 300 = 100.00 to
        // refund, which is the second row below, after the 25.00 refund that token 97 already had.
        closeToken(home, "98", "300");
        ActivityController<RefundListActivity> c = open(home, RefundListActivity.class, R.id.refundList);
        Activity list = c.get();
        Steps.await(() -> rows(list).size() == 2);
        assertEquals(List.of("97 TN01AB1234 25.00", "98 TN09CD5678 100.00"), rows(list));
        // Row 1 is token 98; its detail screen has to show the same three values as the row.
        Activity detail = row(list, 1);
        assertEquals("98 TN09CD5678 100.00", text(detail, R.id.token_no, R.id.vehicle_no, R.id.amount));
        complete(detail);
        Steps.await(detail::isFinishing);
        assertEquals("Refund completed", ShadowToast.getTextOfLatestToast());
        // After reloading, the completed refund for 98 is no longer listed.
        reload(c);
        assertEquals(List.of("97 TN01AB1234 25.00"), rows(list));
    }

    @Test
    public void refundCompletedTwiceIsRefusedAndAnEmptyListShowsNoRow() {
        ActivityController<RefundListActivity> c = open(Steps.login("counter1", "counter123"), RefundListActivity.class, R.id.refundList);
        Activity list = c.get();
        Steps.await(() -> rows(list).size() == 1);
        // Two detail screens are opened on the same refund before either is completed, so the
        // second one acts on a refund that has already been paid.
        Activity first = row(list, 0), second = row(list, 0);
        complete(first);
        Steps.await(first::isFinishing);
        complete(second);
        Steps.await(() -> "Refund already completed".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen stays open, unlike the first one, which finishes once its refund
        // completes.
        assertFalse(second.isFinishing());
        reload(c);
        // Once the only refund is done, the list shows no rows at all.
        assertEquals(List.of(), rows(list));
    }

    /** Opens a screen from the home screen's menu; as a controller (not Steps.next) so the test can return to it. */
    private static <T extends Activity> ActivityController<T> open(Activity home, Class<T> type, int item) {
        // Clicking the item makes the home screen start the target; the started intent is checked
        // and then built into a new controller so the test can pause and resume it later.
        shadowOf(home).clickMenuItem(item);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /** Back on the list: it loads again. */
    private static void reload(ActivityController<?> c) {
        // pause then resume runs the list's onResume, which loads it again; the wait lasts until
        // the loading dialog has closed.
        c.pause().resume();
        Steps.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The rows shown, each as its texts joined by spaces. */
    private static List<String> rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Only the row views the RecyclerView has laid out are read; each row's child TextViews
        // are joined in their on-screen order.
        for (int r = 0; r < rv.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(r);
            List<String> t = new ArrayList<>();
            for (int k = 0; k < row.getChildCount(); k++) t.add(((TextView) row.getChildAt(k)).getText().toString());
            rows.add(String.join(" ", t));
        }
        return rows;
    }

    /** Taps row r and returns the screen it opens. */
    private static Activity row(Activity list, int r) {
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(r).performClick();
        // Steps.next returns the screen that the tap started.
        return Steps.next(list);
    }

    private static String text(Activity a, int... ids) {
        List<String> t = new ArrayList<>();
        for (int id : ids) t.add(((TextView) a.findViewById(id)).getText().toString());
        return String.join(" ", t);
    }

    /** Completes the refund with the first refund payment method once they are loaded. */
    private static void complete(Activity detail) {
        // The payment methods arrive from the server; completing before one is selected would act
        // with no method chosen.
        Steps.await(() -> ((Spinner) detail.findViewById(R.id.payment_type_spinner)).getSelectedItem() != null);
        Steps.click(detail, R.id.complete_refund);
    }

    /** Processes a pending token (TokenDetail, as the counter's token dialog opens it) for less than its amount. */
    private static void closeToken(Activity home, String token, String fuel) {
        // Builds TokenDetail directly with the same extras the token dialog passes, with
        // current_mode "1" so it uses the online server.
        Intent i = new Intent(home, TokenDetail.class).putExtra("tokenid", token).putExtra("vehiclenum", "")
                .putExtra("amount", "0").putExtra("current_mode", "1");
        Activity t = Robolectric.buildActivity(TokenDetail.class, i).setup().get();
        // Waits for the nozzles to load before typing, because completing needs a nozzle to be
        // selected.
        Steps.await(() -> ((Spinner) t.findViewById(R.id.nozzle_spinner)).getSelectedItem() != null);
        Steps.type(t, R.id.fuel_amount, fuel);
        Steps.click(t, R.id.complete_order);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has recorded the token as closed, so the refund exists before the
        // refund list is opened.
        Steps.await(() -> "closed".equals(FuelServer.tokenStatus(token)));
    }
}

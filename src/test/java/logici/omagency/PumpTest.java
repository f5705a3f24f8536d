/*
 * Robolectric tests of the pump staff's work: the pending-token list in TokenListActivity and
 * processing a token in TokenDetail, run against FuelServer after logging in as pump1. up() starts
 * FuelServer and sets the static current_mode back to online, because a static field keeps its
 * value from one test to the next. row builds and binds a view holder for an adapter position, so
 * rows can be read or tapped whether or not they are laid out; open taps a row and waits until the
 * detail screen's spinners have loaded. The tests check the amounts worked out on screen, the
 * order of the checks before closing a token, the offline switch and the menu.
 */
package logici.omagency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.*;
import logici.omagency.activity.LoginActivity;
import logici.omagency.activity.TokenDetail;
import logici.omagency.activity.TokenListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import standin.FuelServer;

/** Pump jobs: pending tokens (TokenListActivity) and processing one (TokenDetail), from login as pump staff. */
@RunWith(RobolectricTestRunner.class)
public class PumpTest {
    @Before
    public void up() {
        Steps.server();
        // current_mode is static, so a test that left it at "0" would send this test's requests to
        // the offline server.
        TokenListActivity.current_mode = "1";
    }

    static String t(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static View row(Activity a, int i) {
        RecyclerView r = a.findViewById(R.id.recycler_view);
        // A new holder bound at position i, so reading or clicking it does not depend on which
        // rows the RecyclerView has laid out.
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static String tokens(Activity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++)
            l.add(((TextView) row(a, i).findViewById(R.id.token_no)).getText().toString());
        return l.toString();
    }

    static String items(Activity a, int id) {
        Spinner s = a.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(s.getItemAtPosition(i).toString());
        return l.toString();
    }

    static TokenListActivity list() {
        TokenListActivity list = Steps.login("pump1", "pump123");
        // Token 97 is already closed, so only 98, 99 and 100 are pending.
        Steps.await(() -> tokens(list).equals("[98, 99, 100]"));
        return list;
    }

    /** Opens the token of row i (98, 99, 100) and waits until it has loaded. */
    static TokenDetail open(TokenListActivity list, int i) {
        row(list, i).performClick();
        TokenDetail d = Steps.next(list);
        // A spinner that is still empty prints as "[]"; both nozzles and employees have to arrive
        // before the screen can be used.
        Steps.await(() -> !items(d, R.id.nozzle_spinner).equals("[]") && !items(d, R.id.emp_spinner).equals("[]"));
        return d;
    }

    static String complete(TokenDetail d) {
        // Toasts are reset first, so a null return means completing showed no toast and went on to
        // the confirm dialog.
        ShadowToast.reset();
        Steps.click(d, R.id.complete_order);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void processTokenBelowAmountClosesItAndLeavesRefund() {
        TokenDetail d = open(list(), 2);
        assertEquals("KA05EF9012 1000.00 Petrol Vijay Kumar", t(d, R.id.vehicle_num) + " " + t(d, R.id.amount) + " "
                + t(d, R.id.fuel) + " " + t(d, R.id.username));
        assertEquals("[Pump 1, Pump 2]", items(d, R.id.pump_spinner));
        assertEquals("[Arun Prakash, Karthik Raja]", items(d, R.id.emp_spinner));
        assertEquals("[P1 Petrol, P1 Diesel]", items(d, R.id.nozzle_spinner));
        Steps.type(d, R.id.oil_amount, "50");
        // Token 100 is worth 1000.00; 50 of oil leaves 1000 - 50 = 950.0 for fuel. With 900 of
        // fuel the total is 900 + 50 = 950.0, shown next to the litres.
        assertEquals("950.0", t(d, R.id.fuel_amount));
        Steps.type(d, R.id.fuel_amount, "900");
        assertEquals("8.96 ltrs 950.0", t(d, R.id.litres_updating) + " " + t(d, R.id.udpatingamount));
        ((Spinner) d.findViewById(R.id.emp_spinner)).setSelection(1, false); // Karthik Raja fuels it
        Steps.await(() -> true);
        // No toast means every check passed; confirming the alert closes the token and returns to
        // the list, which no longer shows 100.
        assertNull(complete(d));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity[] back = new Activity[1];
        Steps.await(() -> (back[0] = Steps.next(d)) instanceof TokenListActivity);
        Steps.await(() -> tokens(back[0]).equals("[98, 99]"));
        assertEquals("closed 5", FuelServer.tokenStatus("100") + " " + FuelServer.closedBy("100"));
        // Closing 100 for 950 out of 1000 adds one refund to the one FuelServer already held.
        assertEquals(2, FuelServer.refundCount());
    }

    @Test
    public void checksKeepTokenPending() {
        TokenDetail d = open(list(), 1); // 99: 300.00, payment method 4, Sl.No FC-7788
        // A lone decimal point counts as empty, so the first check to fail is the fuel rate.
        Steps.type(d, R.id.oil_amount, "."); // a lone decimal point is no amount yet
        Steps.type(d, R.id.fuel_amount, ".");
        assertEquals("please enter fuel rate", complete(d));
        Steps.type(d, R.id.fuel_amount, "");
        assertEquals("please enter fuel rate", complete(d));
        Steps.type(d, R.id.oil_amount, "100");
        Steps.type(d, R.id.fuel_amount, "250");
        // Fuel 250 plus oil 100 makes 350, which is more than token 99's 300.00.
        assertEquals("Fuel amount greater than token amount", complete(d));
        Steps.type(d, R.id.oil_amount, "");
        assertEquals("Please Enter Bill no", complete(d));
        Steps.type(d, R.id.billno, "B7");
        Steps.type(d, R.id.refno, "");
        assertEquals("Please Enter Sl.No", complete(d));
        // Each failed check only shows a toast: no confirm alert appears and the token stays
        // pending.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("pending", FuelServer.tokenStatus("99"));
    }

    @Test
    public void pumpChangeReloadsNozzlesAndExtraAddsToTotal() {
        TokenDetail d = open(list(), 0); // 98: Diesel 400.00, wallet: extra fuel offered
        // Opening the screen reloads pump 1's nozzles; the test waits for that before changing
        // pump, so the older reply cannot overwrite pump 2's nozzles.
        Steps.await(() -> t(d, R.id.nozzle_fuel).equals("Petrol")); // pump 1's own reload, on opening, is done
        ((Spinner) d.findViewById(R.id.pump_spinner)).setSelection(1);
        Spinner nozzles = d.findViewById(R.id.nozzle_spinner);
        Steps.await(() -> { // a late reload selects the first nozzle again: choose P2 Diesel until it stays
            // Selects P2 Diesel again each time a late reload resets the selection to the first
            // nozzle, until the list and the fuel both match.
            if (nozzles.getCount() == 2 && nozzles.getSelectedItemPosition() != 1) nozzles.setSelection(1);
            return items(d, R.id.nozzle_spinner).equals("[P2 Petrol, P2 Diesel]") && t(d, R.id.nozzle_fuel).equals("Diesel");
        });
        Steps.click(d, R.id.extra_check);
        Steps.type(d, R.id.extra_fuel, ".");
        Steps.type(d, R.id.extra_fuel, "90.25");
        // At the rate of 90.25, 90.25 of extra fuel is 1.00 litre, and the total becomes token
        // 98's 400.00 + 90.25 = 490.25.
        assertEquals("1.00 ltrs 490.25", t(d, R.id.extra_litre) + " " + t(d, R.id.udpatingamount));
    }

    @Test
    public void offlineModeNeedsWifiThenUsesOfflineServer() {
        try {
            TokenListActivity list = list();
            ConnectivityManager cm = list.getSystemService(ConnectivityManager.class);
            // Network type 1 is ConnectivityManager.TYPE_WIFI; it is set to disconnected here and
            // to connected further down.
            shadowOf(cm).setNetworkInfo(1, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 1, 0, true, false));
            Steps.click(list, R.id.mode);
            assertEquals("Please turn wifi on to change to offline mode", ShadowToast.getTextOfLatestToast());
            // A refused switch leaves the button reading Online and current_mode at "1".
            assertEquals("Online 1", t(list, R.id.mode) + " " + TokenListActivity.current_mode);
            shadowOf(cm).setNetworkInfo(1, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 1, 0, true, true));
            Set<String> hosts = Steps.hostsDuring(() -> {
                Steps.click(list, R.id.mode);
                TokenDetail d = open(list, 2);
                assertEquals("1000.00 Petrol", t(d, R.id.amount) + " " + t(d, R.id.fuel));
            });
            // The reload after switching and the detail screen opened afterwards both contact only
            // the offline server's host.
            assertEquals("[192.168.1.100]", hosts.toString());
        } finally {
            // Set back to online even when an assertion fails, so the next test does not start in
            // offline mode.
            TokenListActivity.current_mode = "1";
        }
    }

    @Test
    public void menuHidesOwnItemAndLogoutpLogsOut() {
        TokenListActivity list = list();
        Menu m = new RoboMenu(list);
        // The menu is built directly: the list's own item is hidden, and for the pump user no
        // token-generation item exists.
        list.onCreateOptionsMenu(m);
        assertFalse(m.findItem(R.id.tokenList).isVisible());
        assertNull(m.findItem(R.id.tokengen));
        shadowOf(list).clickMenuItem(R.id.logoutp);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Logging out writes "false" under is_logged_in in loginpref, the value SplashActivity
        // reads.
        assertEquals("false", list.getSharedPreferences("loginpref", 0).getString("is_logged_in", ""));
    }
}

package logici.omagency;

import static logici.omagency.Steps.await;
import static logici.omagency.Steps.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import logici.omagency.activity.AddMoneyActivity;
import logici.omagency.activity.CreditClear;
import logici.omagency.activity.CustomerRegisterActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import standin.FuelServer;

/** Support jobs (JOBS.md 16-18) from the support user's login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Before
    public void up() {
        Steps.server();
    }

    /** Opens the screen of a menu item, its payment methods loaded when it has them. */
    static <T extends Activity> T go(Activity from, int item) {
        shadowOf(from).clickMenuItem(item);
        T to = Steps.next(from);
        Spinner s = to.findViewById(R.id.payment_type_spinner);
        if (s != null) await(() -> s.getCount() == 3);
        return to;
    }

    static AddMoneyActivity home() {
        AddMoneyActivity a = Steps.login("support1", "support123");
        Spinner s = a.findViewById(R.id.payment_type_spinner);
        await(() -> s.getCount() == 3);
        return a;
    }

    /** Clicks and waits for that message. */
    static void says(Activity a, int id, String text) {
        ShadowToast.reset();
        Steps.click(a, id);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into a search field of CreditClear and waits for the uncleared credits shown. */
    static void find(Activity c, int id, String text, String credits) {
        TextView u = c.findViewById(R.id.uncleared);
        type(c, id, text);
        await(() -> credits.equals(u.getText().toString()));
    }

    @Test
    public void addMoney() {
        AddMoneyActivity a = home();
        Spinner s = a.findViewById(R.id.payment_type_spinner);
        assertEquals("Bank Transfer", s.getItemAtPosition(2));
        s.setSelection(2);
        type(a, R.id.mobile, "9123456780");
        type(a, R.id.amount, "300");
        says(a, R.id.complete_recharge, "Amount added Successfully");
        assertEquals("500.00", FuelServer.wallet("9123456780"));
    }

    @Test
    public void addMoneyChecks() {
        AddMoneyActivity a = home();
        type(a, R.id.mobile, "987654321");
        type(a, R.id.amount, "50");
        says(a, R.id.complete_recharge, "Please Enter Valid Mobile No");
        type(a, R.id.mobile, "9000000000");
        type(a, R.id.amount, "");
        says(a, R.id.complete_recharge, "Please Enter amount");
        type(a, R.id.amount, "50");
        says(a, R.id.complete_recharge, "Customer Unavailable");
    }

    @Test
    public void clearCredits() {
        CreditClear c = go(home(), R.id.clearCredits);
        find(c, R.id.mobile, "9876543210", "250.00");
        Steps.click(c, R.id.customer_idradio);
        find(c, R.id.customer_id, "3", "1200.00");
        Steps.click(c, R.id.customerNameradio);
        find(c, R.id.customerName, "Anand Raj", "250.00");
        ((Spinner) c.findViewById(R.id.payment_type_spinner)).setSelection(1);
        type(c, R.id.amount, "100");
        type(c, R.id.remarks, "part paid");
        says(c, R.id.creditsclear, "Credit Paid Successfully");
        find(c, R.id.customerName, "Anand Raj", "150.00");
    }

    @Test
    public void clearCreditsChecks() {
        CreditClear c = go(home(), R.id.clearCredits);
        Steps.click(c, R.id.customerNameradio);
        type(c, R.id.customerName, "Vijay Kumar");
        await(() -> "more than one customer Available in this name".equals(ShadowToast.getTextOfLatestToast()));
        type(c, R.id.amount, "10");
        says(c, R.id.creditsclear, "Customer not Available please check ur input");
        Steps.click(c, R.id.mobileradio);
        find(c, R.id.mobile, "9876543210", "250.00");
        type(c, R.id.mobile, "98765");
        says(c, R.id.creditsclear, "Please Enter Valid Mobile No");
        find(c, R.id.mobile, "9000011111", "300.00");
        type(c, R.id.amount, "");
        says(c, R.id.creditsclear, "Please enter valid amount");
        type(c, R.id.amount, "301");
        says(c, R.id.creditsclear, "Error Clearing Credit");
        assertEquals("300.00", FuelServer.credits("9000011111"));
        Steps.click(c, R.id.customer_idradio);
        FuelServer.failNext("restapi/account/profile/getcredits");
        type(c, R.id.customer_id, "3");
        await(() -> c.findViewById(R.id.prog).getVisibility() != View.VISIBLE);
        find(c, R.id.customer_id, "1", "250.00"); // the lookup after a failed one is sent
        type(c, R.id.customer_id, "");
        type(c, R.id.amount, "10");
        says(c, R.id.creditsclear, "Please Enter Valid Customer Id");
        assertEquals("250.00", FuelServer.credits("9876543210"));
    }

    @Test
    public void registerCustomer() {
        CustomerRegisterActivity r = go(home(), R.id.customerRegister);
        Menu m = new RoboMenu(r);
        r.onCreateOptionsMenu(m);
        assertFalse(m.findItem(R.id.customerRegister).isVisible());
        assertFalse(m.findItem(R.id.logoutp).isVisible());
        assertTrue(m.findItem(R.id.tokenList).isVisible());
        type(r, R.id.name, "Kavya Nair");
        type(r, R.id.mobile, "9445566778");
        type(r, R.id.vehicle_no, "TN07KL1122");
        says(r, R.id.register, "Customer registered");
        says(r, R.id.register, "Mobile number already registered");
        AddMoneyActivity a = go(r, R.id.addMoney);
        type(a, R.id.mobile, "9445566778");
        type(a, R.id.amount, "100");
        says(a, R.id.complete_recharge, "Amount added Successfully");
        assertEquals("100.00", FuelServer.wallet("9445566778"));
        CreditClear c = go(a, R.id.clearCredits);
        find(c, R.id.mobile, "9445566778", "0.00");
        Steps.click(c, R.id.customerNameradio);
        find(c, R.id.customerName, "Kavya Nair", "0.00");
        Activity counter = Steps.login("counter1", "counter123");
        type(counter, R.id.mobile, "9445566778");
        Steps.await(() -> ((TextView) counter.findViewById(R.id.wallet)).getText().toString().equals("100.00"));
    }
}

/*
 * Robolectric tests of the counter screen, TokenActivity, run against FuelServer after logging in
 * as counter1. setUp waits until the next token number (101) and all five payment methods have
 * loaded, so every test starts from a loaded form. Small helpers read fields, select spinner items
 * and find the dialog that is currently showing by a view it contains; order fills in and submits
 * the form, and issued and otp wait for the dialogs that follow. The tests then check what the
 * screen shows, the toasts and alerts, and FuelServer's wallets and token statuses.
 */
package logici.omagency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import logici.omagency.activity.ScannerActivity;
import logici.omagency.activity.TokenActivity;
import logici.omagency.activity.TokenDetail;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import standin.FuelServer;

/** Counter jobs on TokenActivity (JOBS.md 5-11), from login as counter1 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    /**
     * A customer mobile number that FuelServer knows, with a wallet of 1500.00 and two vehicles.
     */
    private static final String ANAND = "9876543210";
    private TokenActivity a;

    @Before
    public void setUp() {
        Steps.server();
        a = Steps.login("counter1", "counter123");
        Steps.await(() -> text(R.id.token_no).equals("101") && spin(R.id.payment_type_spinner).getCount() == 5);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Spinner spin(int id) {
        return a.findViewById(id);
    }

    private void pick(int id, int pos) {
        spin(id).setSelection(pos, false);
        Steps.await(() -> true);
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the latest dialog only while it is showing and contains the given view, which tells
     * the token, OTP and alert dialogs apart; otherwise it returns null.
     */
    private static Dialog dialog(int withView) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(withView) != null ? d : null;
    }

    private static void awaitToast(String s) {
        Steps.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Looks the customer up by mobile (null: none), picks the payment method, types the amount, presses the button. */
    private void order(String mobile, int payment, String amount, int button) {
        if (mobile != null) {
            Steps.type(a, R.id.mobile, mobile);
            // Waits until the wallet shows something other than "0", meaning the customer has been
            // found, before the payment method is picked.
            Steps.await(() -> !text(R.id.wallet).equals("0"));
        }
        pick(R.id.payment_type_spinner, payment);
        Steps.type(a, R.id.amount, amount);
        Steps.click(a, button);
    }

    private Dialog issued() {
        // A one-element array, because the lambda cannot assign a local variable and the dialog it
        // finds must be returned.
        Dialog[] d = new Dialog[1];
        Steps.await(() -> (d[0] = dialog(R.id.process_token)) != null);
        return d[0];
    }

    /** Answers the OTP dialog: the given OTP, or (null) the one the stand-in sent. */
    private void otp(String otp) {
        Steps.await(() -> dialog(R.id.otp) != null);
        Dialog d = dialog(R.id.otp);
        ((EditText) d.findViewById(R.id.otp)).setText(otp != null ? otp : FuelServer.lastOtp());
        d.findViewById(R.id.submitbtn).performClick();
    }

    /** The message of the app's alert (not of its ProgressDialog). */
    private static String alert() {
        // ProgressDialog extends the platform AlertDialog, not the support one, so this type check
        // skips the loading dialog, which also has a message view.
        Steps.await(() -> dialog(android.R.id.message) instanceof android.support.v7.app.AlertDialog);
        return ((TextView) dialog(android.R.id.message).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void setupAndMode() {
        // Two fuel types load; the field group ll214 stays hidden until payment method 3 is
        // picked.
        assertEquals(2, spin(R.id.fuel_type_spinner).getCount());
        assertFalse(shown(R.id.ll214));
        pick(R.id.payment_type_spinner, 3);
        assertTrue(shown(R.id.ll214));

        ToggleButton mode = a.findViewById(R.id.mode);
        mode.performClick();
        // With Wi-Fi not connected the toggle stays unchecked and a toast explains why.
        awaitToast("Please turn wifi on to change to offline mode");
        assertFalse(mode.isChecked());

        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((TextView) a.findViewById(R.id.token_no)).setText("");
        // Every request made while switching to offline mode must go to a single host, the offline
        // server's, with none sent to the online server.
        assertEquals("[192.168.1.100]", Steps.hostsDuring(() -> {
            mode.performClick();
            Steps.await(() -> text(R.id.token_no).equals("101") && spin(R.id.fuel_type_spinner).getCount() == 2);
        }).toString());
        assertTrue(mode.isChecked());
    }

    @Test
    public void customerLookup() {
        Steps.type(a, R.id.mobile, ANAND);
        // A mobile lookup fills in the wallet and two vehicles; the vehicle spinner shows and the
        // typed-vehicle group l3 stays hidden.
        Steps.await(() -> text(R.id.wallet).equals("1500.00") && spin(R.id.vehicle_nos).getCount() == 2);
        assertTrue(shown(R.id.vehicle_nos));
        assertFalse(shown(R.id.l3));

        FuelServer.failNext("restapi/account/profile/getvehicles"); // the switch's lookup of no id fails
        Steps.click(a, R.id.customer_idradio);
        Steps.await(() -> !shown(R.id.prog));
        // Typing 2 and then 4 while the first lookup is still running must end on customer 4's
        // wallet of 50.00.
        Steps.type(a, R.id.customer_id, "2");
        Steps.type(a, R.id.customer_id, "4"); // while 2 is looked up: 4 is looked up next
        Steps.await(() -> text(R.id.wallet).equals("50.00"));

        Steps.click(a, R.id.customerNameradio);
        Steps.type(a, R.id.username, "Priya Sharma");
        Steps.await(() -> text(R.id.wallet).equals("200.00"));
        // Looking a customer up by name shows the typed-vehicle fields.
        assertTrue(shown(R.id.l3));
        String[] parts = {"TN", "01", "AB", "1234"};
        int[] ids = {R.id.vehicle_no1, R.id.vehicle_no2, R.id.vehicle_no3, R.id.vehicle_no4};
        for (int i = 0; i < 4; i++) {
            Steps.type(a, ids[i], parts[i]);
        }
        // The four parts are joined with the first two together and the rest separated by spaces:
        // TN + 01, then AB, then 1234.
        assertEquals("TN01 AB 1234", text(R.id.vehicle));
    }

    @Test
    public void amountAndLitres() {
        pick(R.id.fuel_type_spinner, 1);
        a.findViewById(R.id.amount).requestFocus();
        // With fuel type 1, 902.50 gives 10.00 litres, a rate of 902.50 / 10 = 90.25; the reverse
        // check uses the same rate: 2 litres × 90.25 = 180.50.
        Steps.type(a, R.id.amount, "902.50");
        assertEquals("10.00", text(R.id.litres));
        a.findViewById(R.id.litres).requestFocus();
        Steps.type(a, R.id.litres, "2");
        assertEquals("180.50", text(R.id.amount));
        // A lone decimal point is not a number, so the other field is emptied rather than
        // computed.
        Steps.type(a, R.id.litres, ".");
        assertEquals("", text(R.id.amount));
        a.findViewById(R.id.amount).requestFocus();
        Steps.type(a, R.id.amount, ".");
        assertEquals("", text(R.id.litres));
    }

    @Test
    public void sendToken() {
        Steps.click(a, R.id.send_token);
        // Sending with no amount stops at a toast before anything is requested.
        assertEquals("please enter amount", ShadowToast.getTextOfLatestToast());

        order(null, 0, "500", R.id.send_token);
        // The token dialog's process button opens TokenDetail for token 101, which stays pending
        // on the server, and the form moves on to token 102.
        issued().findViewById(R.id.process_token).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TokenDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("tokenid"));
        assertEquals("pending", FuelServer.tokenStatus("101"));
        assertEquals("102", text(R.id.token_no));

        order(null, 3, "100", R.id.send_token);
        // Payment method 3 needs a reference number, so sending without one is stopped by an
        // alert.
        assertEquals("Please enter the reference number", alert());
    }

    @Test
    public void placeOrder() {
        order(ANAND, 2, "500", R.id.send_token);
        issued().findViewById(R.id.closebtn).performClick();
        Steps.click(a, R.id.place_order);
        // A wrong OTP is rejected with an alert and leaves the wallet at 1500.00; the OTP
        // FuelServer actually sent then takes 500 off it: 1500 - 500 = 1000.00.
        otp("1");
        assertEquals("Invalid OTP", alert());
        assertEquals("1500.00", FuelServer.wallet(ANAND));

        Steps.click(a, R.id.place_order);
        otp(null);
        awaitToast("Order placed");
        assertEquals("1000.00", FuelServer.wallet(ANAND));
    }

    @Test
    public void placeOrderNew() {
        order(ANAND, 2, "200", R.id.place_order_new);
        otp(null);
        awaitToast("Order placed");
        // Placing a new order of 200 takes it from the wallet (1500 - 200 = 1300.00) and leaves
        // token 101 pending.
        assertEquals("1300.00", FuelServer.wallet(ANAND));
        assertEquals("pending", FuelServer.tokenStatus("101"));
    }

    @Test
    public void qrScan() {
        Steps.click(a, R.id.scanqr);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // A scanned card holds a name and a mobile separated by a comma; the mobile is put in the
        // field and looked up.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Anand Raj," + ANAND));
        Steps.await(() -> text(R.id.wallet).equals("1500.00"));
        assertEquals(ANAND, text(R.id.mobile));

        Steps.click(a, R.id.scanqr);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("you cancelled the scanning", ShadowToast.getTextOfLatestToast());

        Steps.click(a, R.id.scanqr); // a code that is no customer card
        // A code with no comma-separated mobile leaves the mobile field empty.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TN01"));
        assertEquals("", text(R.id.mobile));
    }

    @Test
    public void printToken() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A paired device with the printer's name is placed among the bonded devices so the screen
        // connects to it.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("BlueTooth Printer");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Whatever the app writes to the socket comes out of this sink; a thread copies it into
        // out until the stream ends.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                sink.transferTo(out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();

        order(ANAND, 0, "500", R.id.send_token);
        Dialog d = issued();
        d.findViewById(R.id.connect_bluetooth).performClick();
        assertEquals("Connected printer", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.print_token).performClick();
        Steps.click(a, R.id.disconect);
        // Disconnecting closes the socket, which ends the reader's copy; the join waits for it for
        // at most ten seconds.
        reader.join(10000);
        assertEquals("Printer Disconnected.", ShadowToast.getTextOfLatestToast());
        // ISO-8859-1 maps each byte to exactly one character, so byte sequences can be searched
        // for as strings.
        String bytes = out.toString(StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("Token No= 101    Amount= 500.00"));
        byte[] qr = Utils.decodeBitmap(new GenerateQr().Generate("101"));
        // The print has to contain the bytes Utils.decodeBitmap gives for GenerateQr's code of
        // "101", and these must be longer than 1000 bytes.
        assertTrue(qr.length > 1000 && bytes.contains(new String(qr, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void printerMessages() {
        // With no Bluetooth support the connect button only shows a toast; with the adapter
        // present but turned off it asks for Bluetooth to be turned on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Steps.click(a, R.id.connect);
        assertEquals("No Bluetooth Adapter found", ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Steps.click(a, R.id.connect);
        assertEquals("Please turn on Bluetooth", ShadowToast.getTextOfLatestToast());
    }
}

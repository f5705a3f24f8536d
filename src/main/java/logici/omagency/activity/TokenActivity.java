/*
 * Runs the counter screen that issues fuel tokens and places orders for a customer, and prints the
 * token on a paired Bluetooth printer. On start it picks the offline or online server from the
 * mode toggle, downloads fuel and payment lists into the local database through GetSetupData, and
 * fills the spinners from there. Typing a mobile number, customer id or name fetches that
 * customer's wallet and vehicles in getVehicles. send_token and place_order_new post a token
 * through sendToken, and place_order closes the order. Server replies set shared fields such as
 * order_id, total_amt and resp_token_id, which later requests, the two reset helpers and printData
 * read back. The printer must be found and opened (FindBluetoothDevice, then openBluetoothPrinter)
 * before printData can write to its output stream.
 */
package logici.omagency.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import logici.omagency.GenerateQr;
import logici.omagency.PrinterCommands;
import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.Utils;
import logici.omagency.database.DBManager;
import logici.omagency.volley.VolleySingleton;
import logici.omagency.widgets.Button_Josefinssans;
import logici.omagency.widgets.EditText_Josefinsans_Regular;
import logici.omagency.widgets.TextView_Josefinsans_Regular;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the fuel, payment and vehicle spinners itself, so onItemSelected tells the three
 * apart by the view id of the adapter view it is given.
 */
public class TokenActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Bluetooth adapter, socket and chosen printer; bluetoothDevice is set only by
     * FindBluetoothDevice, and openBluetoothPrinter needs it set before it builds the socket.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket bluetoothSocket;
    BluetoothDevice bluetoothDevice;
    LinearLayout mobilelayout;
    /**
     * Printer streams taken from the socket in openBluetoothPrinter and closed in disconnectBT;
     * printData and print_image write to outputStream, and the reader thread polls inputStream.
     */
    OutputStream outputStream;
    InputStream inputStream;
    Thread thread;
    /**
     * Holds bytes received from the printer until a newline arrives; readBufferPosition is the
     * next free slot and returns to 0 after each complete line.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * One bit per bitmap pixel in row-major order, set by convertArgbToGrayscale where the pixel
     * is dark and read back by print_image when it packs printer columns.
     */
    BitSet dots;
    ProgressDialog progressDialog;
    ProgressBar prog;
    /**
     * Volatile because the reader thread polls it while disconnectBT sets it from the UI thread;
     * once it is true the read loop in beginListenData ends.
     */
    volatile boolean stopWorker;
    Button place_order;
    private DBManager dbManager;
    String fuel_typ, payment_typ;
    /**
     * Public and static, so the field can be reached without an instance of this activity; its
     * text watcher starts a customer lookup whenever it holds exactly ten characters.
     */
    public static EditText mobile;
    /**
     * Radio group choosing whether the customer is looked up by customer id, mobile number or
     * name; each choice shows only the matching input layout.
     */
    RadioGroup filter;
    ImageView scanqr,scanqr2;
    ImageView scanqr3;
    EditText amount;
    EditText vehicle_no1,vehicle_no2,vehicle_no3,vehicle_no4;
    TextView_Josefinsans_Regular wallet;
    EditText litres;
    String fuel_id;
    String payment_id;
    /**
     * Customer mobile sent with every token and order request; set from the mobile field on each
     * edit, overwritten by the mobile in each getVehicles reply, and cleared by both reset
     * helpers.
     */
    String mob_num="";
    String veh_num;
    String fuelid;
    String amt;
    String litre;
    String paymnt;
    /**
     * Parallel arrays rebuilt from each vehicles reply: vehicle_no[i] is the text shown in the
     * spinner at position i and vehicle_id[i] is that vehicle's id.
     */
    String[] vehicle_no,vehicle_id;
    String place;
    /**
     * Server switch: when the toggle's text equals its on-text the offline server is used and
     * current_mode is "0", otherwise the online server with current_mode "1".
     */
    ToggleButton mode;
    TextView token_no;
    TextView datetxt;
    TextView total_amount;
    LinearLayout vehiclehead;
    EditText_Josefinsans_Regular reference_no;
    LinearLayout reference_layout;
    EditText username;
    EditText customer_id;
    LinearLayout usernamelayout;
    LinearLayout customer_idlayout;
    EditText input;
    /**
     * Query suffix appended to the vehicles URL, such as "&mobile=" plus the number, set by
     * whichever lookup field changed last.
     */
    String parameters="";
    Spinner fuel_type, payment_type, vehicle_nos;
    SharedPreferences sharedpreferences;
    String uid, userid;
    Button_Josefinssans connect_btn, print_token;
    EditText_Josefinsans_Regular vehicle,othermaterial;
    Button_Josefinssans disconnect_btn;
    Button_Josefinssans place_order_new;

    public static final String mypreference="loginpref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String USER_ID = "user_id";
    /**
     * Preference key for the access level that onCreateOptionsMenu uses to choose extra menus.
     */
    String APP_ACCESS_ID="access_id";
    String app_acess;
    boolean bluetoothconnected;
    /**
     * Sent as the otp parameter; "-1" means no OTP was typed, and the OTP dialog replaces it with
     * the entered text before resubmitting.
     */
    String entered_otp="-1";

    /**
     * Setup URL for GetSetupData, rebuilt with the user id whenever the mode changes.
     */
    String setupurl="";

    GenerateQr generateQr;

    /**
     * Keeps the id and name fields from starting a second lookup while one is pending:
     * hasresponsegot is true when no lookup is outstanding, and hasque records that the text
     * changed meanwhile, so the reply handler sends one more lookup with the newest parameters.
     */
    boolean hasresponsegot=true;
    boolean hasque=false;
    /**
     * "0" means no open order; each token or order reply replaces it, and it goes out with every
     * later request until resetForOrder puts "0" back.
     */
    String order_id="0";
    /**
     * Order total from the last token reply; shown on screen, printed on the ticket and sent back
     * as the total parameter.
     */
    String total_amt = "0";
    /**
     * Set to "1" once the server reports an order as placed.
     */
    String place_order_sts="0";
    /**
     * "1" for the online server, "0" for offline; passed to TokenDetail so that screen knows which
     * server was in use.
     */
    String current_mode="1";
    /**
     * Binds the views, wires every listener, picks the server from the toggle and starts the first
     * setup download; the database must be open before that download, since its reply writes fuel
     * and payment rows into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);

        scanqr=findViewById(R.id.scanqr);
        scanqr2=findViewById(R.id.scanqr2);
        scanqr3=findViewById(R.id.scanqr3);

        // Not cancellable, so the operator waits for each request; the setup, token and order
        // methods show it after queueing their request and their listeners dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        prog = findViewById(R.id.prog);
        filter=findViewById(R.id.filter);
        wallet=findViewById(R.id.wallet);
        mobilelayout=findViewById(R.id.ll1);
        customer_idlayout=findViewById(R.id.ll17364);
        usernamelayout=findViewById(R.id.ll1764);
        generateQr=new GenerateQr();
        mode = findViewById(R.id.mode);
        customer_id=findViewById(R.id.customer_id);
        username = findViewById(R.id.username);
        vehicle_nos = findViewById(R.id.vehicle_nos);
        reference_layout =findViewById(R.id.ll214);
        mobile = findViewById(R.id.mobile);
        vehicle = findViewById(R.id.vehicle);
        amount = findViewById(R.id.amount);
        litres = findViewById(R.id.litres);
        token_no = findViewById(R.id.token_no);
        total_amount = findViewById(R.id.total_amt);
        datetxt = findViewById(R.id.date);
        vehiclehead = findViewById(R.id.l3);
        othermaterial = findViewById(R.id.material);
        reference_no = findViewById(R.id.reference_no);
        fuel_type = findViewById(R.id.fuel_type_spinner);
        payment_type = findViewById(R.id.payment_type_spinner);
        connect_btn = findViewById(R.id.connect);
        print_token = findViewById(R.id.print_token);
        disconnect_btn = findViewById(R.id.disconect);
        connect=findViewById(R.id.ll10);
        print=findViewById(R.id.ll11);
        disconnect = findViewById(R.id.ll12);
        send_token = findViewById(R.id.send_token);
        place_order = findViewById(R.id.place_order);
        place_order_new = findViewById(R.id.place_order_new);
        // Shows today's date in day-month-year form; it is display only and is not sent with any
        // request.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String currentdate = df.format(new Date());
        datetxt.setText(currentdate);
        // All three spinners report to onItemSelected in this class, which fills fuel_id,
        // fuel_amount, payment_id and the vehicle text.
        vehicle_nos.setOnItemSelectedListener(this);
        fuel_type.setOnItemSelectedListener(this);
        payment_type.setOnItemSelectedListener(this);
        dbManager = new DBManager(this);
        dbManager.open();

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Logged-in user id from preferences, empty when none is stored; it goes into every setup
        // URL and request.
        uid = sharedpreferences.getString(USER_ID, "");
        vehicle_no1=findViewById(R.id.vehicle_no1);
        vehicle_no2=findViewById(R.id.vehicle_no2);
        vehicle_no3=findViewById(R.id.vehicle_no3);
        vehicle_no4=findViewById(R.id.vehicle_no4);


        // The vehicle number is typed into four boxes; these watchers move focus forward when a
        // box is full and back when it is emptied.
        vehicle_no1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Two characters in the first box move focus to the second; the first box has no
                // backward step since there is no box before it.
                int length=editable.length();
                if(length==2){
                    vehicle_no2.requestFocus();

                }
            }
        });


        vehicle_no2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length=editable.length();
                // Emptying the second box returns focus to the first, and two characters send it
                // on to the third.
                if(length==0){
                    vehicle_no1.requestFocus();
                }
                if(length==2){
                    vehicle_no3.requestFocus();

                }
            }
        });

        vehicle_no3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length=editable.length();
                // Same pattern for the third box: empty moves back to the second, two characters
                // move on to the fourth.
                if(length==0){
                    vehicle_no2.requestFocus();
                }
                if(length==2){
                    vehicle_no4.requestFocus();

                }
            }
        });


        vehicle_no4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length=editable.length();
                // Four characters in the last box compose the plate into the vehicle field. Boxes
                // "AB", "12", "CD", "3456" give "AB12 CD 3456": the first two boxes are joined
                // with no space, the rest separated by single spaces. Emptying this box moves
                // focus back to the third.
                if(length==4){
                    String veh=vehicle_no1.getText().toString()+vehicle_no2.getText().toString()+" "+vehicle_no3.getText().toString()+" "+vehicle_no4.getText().toString();
                    vehicle.setText(veh);
                }
                if(length==0){
                    vehicle_no3.requestFocus();
                }
            }
        });

        // Initial server choice, made before the first GetSetupData call so setupurl is filled
        // when the request is built.
        if(mode.getText().equals(mode.getTextOn())){
            //offline mode...
            current_mode="0";
            setupurl=URLs.ROOT_OFFLINE_URL + URLs.URL_DETAILS + "&user_id="+uid;

        }else{
            current_mode="1";
            setupurl="https://fuelpoint.example/index.php?route=restapi/token/loaddata&user_id="+uid;

        }
        // Downloads token number, fuel list and payment list; the spinners stay empty until its
        // reply arrives.
        GetSetupData();

        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The socket is opened only when a bonded device with the expected printer
                    // name is found; otherwise FindBluetoothDevice has already shown why.
                    if (FindBluetoothDevice()) {
                        openBluetoothPrinter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        print_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    printData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        disconnect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After closing the printer, the connect panel is shown again and the print and
                // disconnect panels hidden, undoing what openBluetoothPrinter switched on.
                try {
                    disconnectBT();
                    connect.setVisibility(View.VISIBLE);
                    print.setVisibility(View.GONE);
                    disconnect.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already flipped the toggle, so its on-text here means the operator
                // just asked for offline mode.
                if(mode.getText().equals(mode.getTextOn())){
                    //offline mode...
                    ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Offline mode needs a connected Wi-Fi network; without one the toggle is set
                    // back to online and nothing is reloaded, so the earlier setup data stays in
                    // the spinners.
                    NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mWifi.isConnected()) {
                        current_mode="0";
                        setupurl=URLs.ROOT_OFFLINE_URL + URLs.URL_DETAILS + "&user_id="+uid;
                        GetSetupData();
                    }else{
                        mode.setChecked(false);
                        Toast.makeText(getApplicationContext(),"Please turn wifi on to change to offline mode",Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),"Please turn wifi on to change to offline mode",Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Online mode needs any active connection; without one a toast is shown and
                    // the mode stays online without a reload.
                    setupurl="https://fuelpoint.example/index.php?route=restapi/token/loaddata&user_id="+uid;
                    current_mode="1";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        GetSetupData();


                    } else {
                        Toast.makeText(getApplicationContext(),"please Enable Internet",Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),"please Enable Internet",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Amount and litres convert into each other using the per-litre price of the selected
        // fuel.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Only the field that has focus drives the other; without this check, setting
                // litres below would fire the litres watcher, which would rewrite amount and fire
                // this watcher again.
                if(amountFocus){
                    if(!amount.getText().toString().equals("")){
                        try {
                            // Amount divided by the price gives litres, e.g. amount 500 at price
                            // "100.00" gives "5.00". Text that does not parse, or a null
                            // fuel_amount before any fuel is selected, clears litres instead.
                            double amt = Double.parseDouble(amount.getText().toString())/Double.parseDouble(fuel_amount);
                            litres.setText(String.format("%.2f",amt));
                        } catch (NumberFormatException | NullPointerException e) {
                            litres.setText("");
                        }
                    }else{
                        litres.setText("");
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        litres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Mirror of the amount watcher, guarded by litresFocus so only typed changes
                    // propagate.
                    if(litresFocus) {
                    if (!litres.getText().toString().equals("")) {
                        try {
                            // Litres times price gives amount, e.g. 2.5 litres at "100.00" gives
                            // "250.00"; bad input or no selected fuel clears amount.
                            double amt = Double.parseDouble(litres.getText().toString()) * Double.parseDouble(fuel_amount);
                            amount.setText(String.format("%.2f", amt));
                        } catch (NumberFormatException | NullPointerException e) {
                            amount.setText("");
                        }

                    } else {
                        amount.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus flags read by the two watchers above; each is true only while its own
                // field has focus.
                amountFocus=b;
            }
        });
        litres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                litresFocus=b;
            }
        });





        filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each radio choice clears both forms, points input at the chosen field, empties
                // all three lookup fields and shows only the chosen field's layout.
                RadioButton selected = findViewById(checkedId);

                // Emptying the mobile field here also fires its watcher, which resets the wallet
                // to "0" and shows manual vehicle entry.
                if(selected.getId() == R.id.customer_idradio) {
                    resetForOrder();
                    resetForToken();
                    input=customer_id;
                    mobile.setText("");
                    customer_id.setText("");
                    username.setText("");
                    usernamelayout.setVisibility(View.GONE);
                    customer_idlayout.setVisibility(View.VISIBLE);
                    mobilelayout.setVisibility(View.GONE);
                }
                if(selected.getId() == R.id.mobileradio) {
                    resetForOrder();
                    resetForToken();
                    input=mobile;

                    mobile.setText("");
                    customer_id.setText("");
                    username.setText("");
                    usernamelayout.setVisibility(View.GONE);
                    customer_idlayout.setVisibility(View.GONE);
                    mobilelayout.setVisibility(View.VISIBLE);
                }
                if(selected.getId() == R.id.customerNameradio) {
                    resetForOrder();
                    resetForToken();
                    input=username;
                    mobile.setText("");
                    customer_id.setText("");
                    username.setText("");
                    usernamelayout.setVisibility(View.VISIBLE);
                    customer_idlayout.setVisibility(View.GONE);
                    mobilelayout.setVisibility(View.GONE);
                }
            }
        });

        send_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the vehicle text: with other material typed, a vehicle text longer than
                // three characters gets the material appended after a space, e.g. "AB12 CD 3456
                // sand"; a shorter vehicle text is replaced by the material alone.
                veh_num = vehicle.getText().toString();
                if(othermaterial.getText().toString().length() >0) {
                    if (veh_num.length() > 3) {
                        veh_num = veh_num + " " + othermaterial.getText().toString();
                    } else {
                        veh_num = othermaterial.getText().toString();
                    }
                }
                // Takes the current spinner selections and field values at click time; fuel_id and
                // payment_id are whatever onItemSelected last stored.
                fuelid = fuel_id;
                amt = amount.getText().toString();
                litre = litres.getText().toString();
                paymnt = payment_id;
                // Place "0" marks a plain token; place_order_new uses "2" and closing an order
                // uses "1".
                place="0";

                // An empty amount stops the request before any URL or network check.
                if(amt.length()==0) {
                    Toast.makeText(getApplicationContext(),"please enter amount",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Offline tokens go to the offline server and need Wi-Fi; online tokens need any
                // active connection. Only when that holds is the token sent.
                if(mode.getText().equals(mode.getTextOn())){
                    //offline mode...
                    order_url=URLs.ROOT_OFFLINE_URL + URLs.URL_TOKEN;
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mWifi.isConnected()) {
                        current_mode="0";
                        sendToken(uid, mob_num, veh_num, fuelid, amt, litre, paymnt,place);
                    }else{
                        Toast.makeText(getApplicationContext(),"Please turn wifi on to change to offline mode",Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),"Please turn wifi on to change to offline mode",Toast.LENGTH_LONG).show();
                    }
                }else{
                    current_mode="1";
                    order_url="https://fuelpoint.example/index.php?route=restapi/token/generate";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {

                        sendToken(uid, mob_num, veh_num, fuelid, amt, litre, paymnt,place);


                    } else {
                        Toast.makeText(getApplicationContext(),"please Enable Internet",Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),"please Enable Internet",Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Place "1" asks the server to close the order; the OTP goes back to the "-1"
                // placeholder so an OTP typed for an earlier request is not reused.
                place="1";
                entered_otp="-1";
                // Posts to order_url, which still holds the URL chosen by the last token request;
                // before any token it is an empty string.
                place_order(uid,mob_num,paymnt,place);
            }
        });

        place_order_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same vehicle and material merge as send_token, so both buttons send the vehicle
                // in the same form.
                veh_num = vehicle.getText().toString();
                if(othermaterial.getText().toString().length() >0) {
                    if (veh_num.length() > 3) {
                        veh_num = veh_num + " " + othermaterial.getText().toString();
                    } else {
                        veh_num = othermaterial.getText().toString();
                    }
                }

                fuelid = fuel_id;
                amt = amount.getText().toString();
                litre = litres.getText().toString();
                paymnt = payment_id;
                // Place "2" marks a token from this button; its success path calls resetForOrder
                // instead of resetForToken.
                place="2";

                if(amt.length()==0) {
                    Toast.makeText(getApplicationContext(),"please enter amount",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the URL is chosen here: no network check is made and current_mode keeps its
                // earlier value.
                if(mode.getText().equals(mode.getTextOn())){
                    //offline mode...
                    order_url=URLs.ROOT_OFFLINE_URL + URLs.URL_TOKEN;
                }else{
                    order_url="https://fuelpoint.example/index.php?route=restapi/token/generate";
                }
                        sendToken(uid, mob_num, veh_num, fuelid, amt, litre, paymnt,place);

            }
        });

        scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a barcode scan with ScannerActivity as the capture screen; the result
                // comes back through onActivityResult. The other two scan icons do the same.
                IntentIntegrator scanIntegrator = new IntentIntegrator(TokenActivity.this);
                scanIntegrator.setCaptureActivity(ScannerActivity.class);
                scanIntegrator.initiateScan();
            }
        });

        scanqr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(TokenActivity.this);
                scanIntegrator.setCaptureActivity(ScannerActivity.class);
                scanIntegrator.initiateScan();
            }
        });

        scanqr3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(TokenActivity.this);
                scanIntegrator.setCaptureActivity(ScannerActivity.class);
                scanIntegrator.initiateScan();
            }
        });

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mob_num follows every edit, so a partly typed number is what goes out if a
                // request is sent before ten digits are present.
                mob_num = mobile.getText().toString();
                // Ten characters start a lookup at once, setting hasresponsegot back to true and
                // clearing hasque instead of waiting for a pending lookup from the other fields.
                if (editable.length()==10) {
                    hasresponsegot=true;
                    hasque=false;
                    parameters ="&mobile="+mob_num;
                    getVehicles();

                }else{
                    // Fewer than ten characters reset the wallet display to "0" and show manual
                    // vehicle entry instead of the spinner.
                    wallet.setText("0");
                    vehicle_nos.setVisibility(View.GONE);
                    vehiclehead.setVisibility(View.VISIBLE);
                }
            }
        });

        customer_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                    // The id is URL-encoded so spaces or symbols in it do not break the query
                    // string of the GET request.
                    parameters = "&customer_id=" + Uri.encode(customer_id.getText().toString());
                    // If a lookup is pending, the change is only marked, and the reply handler
                    // sends a fresh lookup with this latest parameters value.
                    if (hasresponsegot) {
                        hasresponsegot=false;
                        getVehicles();
                    } else {
                        hasque=true;
                    }
            }
        });

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same queueing as the customer id field, with the name as the parameter.
                parameters = "&username=" + Uri.encode(username.getText().toString());
                if (hasresponsegot) {
                    hasresponsegot = false;
                    getVehicles();
                }else{
                    hasque=true;
                }
            }
        });

        // Read here so onCreateOptionsMenu can choose extra menus; an empty string when no access
        // level is stored.
        app_acess=sharedpreferences.getString(APP_ACCESS_ID,"");

    }
    boolean amountFocus=false;
    boolean litresFocus=false;

    /**
     * Per-litre price string of the selected fuel, filled by onItemSelected; null until a fuel is
     * selected, a case the amount and litres watchers catch.
     */
    String fuel_amount;
    /**
     * Receives the scanner result and treats the second comma-separated field of the scanned text
     * as the customer mobile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are passed on to the superclass unchanged.
        if (scanningResult != null) {
            if(scanningResult.getContents() == null){
                Toast.makeText(getApplicationContext(), "you cancelled the scanning", Toast.LENGTH_LONG).show();
            }else{
                //we have a result
                String scanContent = scanningResult.getContents();
                // Splitting "X,0123456789" on commas gives two fields, and the second becomes the
                // mobile; text without a comma leaves the mobile field empty.
                String splits[] = scanContent.split(",");
                // The forms are cleared and mobile lookup selected before the number is set, so
                // the lookup below starts from a clean form.
                resetForOrder();
                resetForToken();
                input=mobile;

                mobile.setText("");
                customer_id.setText("");
                username.setText("");
                usernamelayout.setVisibility(View.GONE);
                customer_idlayout.setVisibility(View.GONE);
                mobilelayout.setVisibility(View.VISIBLE);
                if (splits.length > 1) {
                    // Setting the text fires the mobile watcher, which starts a lookup when the
                    // value has exactly ten characters.
                    mobile.setText(splits[1]);
                }


            }
        }
        // Passed to the superclass for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Panels around the connect, print and disconnect buttons; openBluetoothPrinter and the
     * disconnect button switch which of them are visible.
     */
    LinearLayout connect, print, disconnect;
    Button send_token;
    /**
     * Target for token and order posts, set by send_token and place_order_new and reused by
     * place_order.
     */
    String order_url="";

    @Override
    public void onBackPressed() {
        // The superclass call runs first; disconnectBT then catches its own failures, so finish is
        // reached whether or not a printer was connected.
        super.onBackPressed();
        try {
            disconnectBT();
            finish();
        } catch (IOException e) {
            finish();
            e.printStackTrace();
        }
    }


    /**
     * Fetches the wallet balance and vehicles for the customer named by parameters, shows the
     * balance, fills the vehicle spinner and then runs any lookup that was queued while this one
     * was pending.
     */
    private void getVehicles() {
        prog.setVisibility(View.VISIBLE);
        // GET request, so the lookup value travels only in the appended parameters string.
        StringRequest vehiclesRequest = new StringRequest(Request.Method.GET,
                "https://fuelpoint.example/index.php?route=restapi/account/profile/getvehicles"+parameters,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        // response
                        try {
                            prog.setVisibility(View.GONE);
                            // A reply lacking any of wallet_balance, mobile or vehicles throws
                            // here and lands in the catch below, which shows the error and clears
                            // the busy flag.
                            JSONObject jsonResponse1 = new JSONObject(response1);
                            wallet.setText(jsonResponse1.getString("wallet_balance"));
                            // The server's mobile replaces mob_num, so lookups by customer id or
                            // name also supply the mobile sent with later tokens.
                            mob_num=jsonResponse1.getString("mobile");
                            JSONArray jsonArray = jsonResponse1.getJSONArray("vehicles");
                            // Arrays are sized to the reply and rebuilt each time, so positions in
                            // the spinner always match positions in vehicle_id.
                            vehicle_no = new String[jsonArray.length()];
                            vehicle_id = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject vehicle = jsonArray.getJSONObject(i);
                                vehicle_id[i] = vehicle.getString("id");
                                vehicle_no[i] = vehicle.getString("vehicle_no");
                            }
                            // The spinner is shown only for more than one vehicle; with one or
                            // none the manual plate boxes stay visible.
                            if(jsonArray.length()>1) {
                                vehiclehead.setVisibility(View.GONE);
                                vehicle_nos.setVisibility(View.VISIBLE);
                            }

                            // The new adapter leads the spinner to report a selection, and
                            // onItemSelected then copies that vehicle into the vehicle field.
                            loadvehicleSpinner();
                            // A queued change means the text moved on while this lookup was
                            // pending, so one more lookup runs with the newest parameters and the
                            // busy flag stays false.
                            if(hasque){
                                hasque=false;
                                hasresponsegot=false;
                                getVehicles();
                            }else{
                                hasresponsegot=true;
                            }
                        } catch (Exception e) {
                            // On a parse failure the busy flag is cleared so the next keystroke
                            // can start a new lookup; hasque is left as it was.
                            prog.setVisibility(View.GONE);
                            hasresponsegot=true;
                            Toast.makeText(getApplicationContext(), e.toString() + "  " + e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        prog.setVisibility(View.GONE);
                        // The error path only clears the busy flag and hides the progress bar; the
                        // queued flag is not acted on here.
                        hasresponsegot=true;
                    }
                }
        ) {
            // Returns no fields; for a GET request Volley sends no body, so nothing would be
            // carried by this map anyway.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // 30 second timeout, up to five retries with the default backoff multiplier.
        vehiclesRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(vehiclesRequest);
    }

    /**
     * Closes the current order on the server. The reply either reports a refusal, asks for an OTP
     * (which resubmits through this same method with place "1"), or confirms the order and clears
     * the form for the next customer.
     */
    private void place_order(final String usr_id, final String mob_num, final String paymnt, final String place) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, order_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            // Shows the raw reply text before parsing, so the operator sees the
                            // server's answer even when it is not valid JSON.
                            Toast.makeText(getApplicationContext(),response, Toast.LENGTH_LONG).show();
                            JSONObject jsonResponse = new JSONObject(response);
                            // A reply missing order_id, token_no, status or message throws here
                            // and only the JSON error toast is shown.
                            order_id=jsonResponse.getString("order_id");
                            resp_token_id = jsonResponse.getString("token_no");
                            resp_status=jsonResponse.getString("status");
                            resp_message=jsonResponse.getString("message");
                            // Status "0" shows the server message in a dialog and leaves the form
                            // as it is.
                            if (resp_status.equals("0")) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TokenActivity.this);

                                // set dialog message
                                alertDialogBuilder.setMessage(resp_message);

                                alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                            else if(resp_status.equals("-1")) {
                                // Status "-1" opens a non-cancellable OTP dialog; only its close
                                // button or a submission dismisses it.
                                final Dialog mydialog = new Dialog(TokenActivity.this);
                                mydialog.setCancelable(false);
                                mydialog.setContentView(R.layout.otp_validation);
                                final EditText otp = mydialog.findViewById(R.id.otp);
                                ImageView closebtn = mydialog.findViewById(R.id.closebtn);
                                Button submitbtn = mydialog.findViewById(R.id.submitbtn);

                                closebtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mydialog.cancel();
                                    }
                                });
                                mydialog.show();

                                submitbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The typed OTP is stored before resubmitting, because
                                        // getParams reads entered_otp when the request is built,
                                        // not when this listener was created.
                                        entered_otp=otp.getText().toString();
                                        place_order(usr_id,mob_num,paymnt,"1");
                                        mydialog.cancel();
                                    }
                                });
                            }else{
                                //order placed ok.
                                place_order_sts="1";
                                // On success the whole form is reset, including order_id back to
                                // "0", so the next token starts a new order.
                                resetForOrder();

                                Toast.makeText(TokenActivity.this,resp_message,Toast.LENGTH_LONG).show();



                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TokenActivity.this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                        }

                        // The progress dialog is dismissed after every parsed or unparsed reply,
                        // so a JSON error does not leave the screen blocked.
                        progressDialog.dismiss();
                        prog.setVisibility(View.GONE);
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(TokenActivity.this,String.valueOf(error.getMessage()),Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        prog.setVisibility(View.GONE);
                    }
                }
        ) {
            // Built when Volley sends the request, so order_id, entered_otp, total_amt and the
            // reference field are read at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", usr_id);
                params.put("order_id",order_id);
                // The reference number field is read even when it is hidden; it then holds
                // whatever was last typed or an empty string.
                params.put("reference_no", reference_no.getText().toString());
                params.put("otp", entered_otp);
                params.put("mobile", mob_num);
                params.put("payment_method", paymnt);
                params.put("place", place);
                params.put("total", total_amt);
                return params;
            }

        };
        // The request is queued first and the progress dialog shown after; the listeners dismiss
        // it on reply or error.
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
        progressDialog.setMessage("Placing order..Please wait..");
        progressDialog.show();
    }

    /**
     * Posts one token for the customer's current order. The reply either refuses it, asks for an
     * OTP (handed to place_order with place "1"), or issues the token, after which a dialog offers
     * printing, connecting the printer or opening the token detail screen.
     */
    private void sendToken(final String userid, final String mob_num, final String veh_num, final String fuelid, final String amnt, final String litre, final String paymnt,final String place) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, order_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response

                        Log.e("response", response);
                        Log.d("response", response);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // order_id and total_amt are kept from the reply, and the next token
                            // or order request sends them back, so successive tokens stay on the
                            // same order until resetForOrder.
                            order_id=jsonResponse.getString("order_id");
                            total_amt=jsonResponse.getString("total");
                            resp_token_id = jsonResponse.getString("token_no");

                            resp_status=jsonResponse.getString("status");
                            resp_message=jsonResponse.getString("message");
                            // The OTP goes back to the placeholder after every reply, so a later
                            // request carries "-1" unless an OTP is typed again.
                            entered_otp="-1";
                            // Status "0" shows the server message in a dialog without changing the
                            // form.
                            if (resp_status.equals("0")) {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TokenActivity.this);

                                // set dialog message
                                alertDialogBuilder.setMessage(resp_message);

                                alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else if (resp_status.equals("-1")) {
                                final Dialog mydialog = new Dialog(TokenActivity.this);
                                mydialog.setCancelable(false);
                                mydialog.setContentView(R.layout.otp_validation);
                                final EditText otp = mydialog.findViewById(R.id.otp);
                                ImageView closebtn = mydialog.findViewById(R.id.closebtn);
                                Button submitbtn = mydialog.findViewById(R.id.submitbtn);

                                closebtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mydialog.cancel();
                                    }
                                });
                                mydialog.show();

                                submitbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The OTP from the token flow is submitted through
                                        // place_order with place "1", which closes the order
                                        // rather than resending this token.
                                        entered_otp = otp.getText().toString();

                                        place_order(uid, mob_num, paymnt,"1");

                                        mydialog.cancel();
                                    }
                                });
                            }else{
                                //token issued


                                entered_otp="-1";
                                // The new order total is shown before the reset helpers run;
                                // resetForToken then sets the same value again.
                                total_amount.setText(total_amt);
                                Toast.makeText(TokenActivity.this,resp_message,Toast.LENGTH_LONG).show();
                                // A token from place_order_new (place "2") clears the customer and
                                // order; a plain token keeps the mobile and order_id, so the next
                                // token joins the same order.
                                if(place.equals("2")){
                                    resetForOrder();
                                }else{
                                    resetForToken();
                                }


                                // Post-token dialog: connect a printer, print this token, or open
                                // TokenDetail; it is not cancellable and closes only through its
                                // close button or the process button.
                                final Dialog mydialog = new Dialog(TokenActivity.this);
                                mydialog.setCancelable(false);
                                mydialog.setContentView(R.layout.processorder);
                                ImageView closebtn = mydialog.findViewById(R.id.closebtn);
                                Button print_token = mydialog.findViewById(R.id.print_token);
                                Button process_token = mydialog.findViewById(R.id.process_token);
                                Button connectbluetooth = mydialog.findViewById(R.id.connect_bluetooth);

                                connectbluetooth.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if (FindBluetoothDevice()) {
                                                // Marked only when FindBluetoothDevice finds the
                                                // printer, before the socket is opened.
                                                bluetoothconnected=true;
                                                openBluetoothPrinter();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                closebtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mydialog.cancel();
                                    }
                                });
                                mydialog.show();

                                // printData rethrows every failure as IOException, so any print
                                // error, including no open printer stream, ends in this "not
                                // connected" toast.
                                print_token.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            //print token here.....
                                            printData();
                                        } catch (IOException e) {
                                            Toast.makeText(getApplicationContext(),"sorry bluetooth is not connected to any printer",Toast.LENGTH_LONG).show();
                                            Toast.makeText(getApplicationContext(),"sorry bluetooth is not connected to any printer",Toast.LENGTH_LONG).show();
                                            Toast.makeText(getApplicationContext(),"sorry bluetooth is not connected to any printer",Toast.LENGTH_LONG).show();
                                            Toast.makeText(getApplicationContext(),"sorry bluetooth is not connected to any printer",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                process_token.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            //move to token detail screeen...
                                            int token= Integer.parseInt(resp_token_id)-1;
                                            // The detail screen gets one less than the reply's
                                            // token number, e.g. "15" gives "14", along with the
                                            // current mode and an empty vehicle and zero amount; a
                                            // token number that is not an integer is caught and
                                            // nothing opens.
                                            TokenActivity.this.startActivity(new Intent(TokenActivity.this, TokenDetail.class)
                                                    .putExtra("tokenid", Integer.toString(token)).putExtra("vehiclenum", "")
                                                    .putExtra("current_mode", current_mode)
                                                    .putExtra("amount", "0"));
                                            mydialog.cancel();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TokenActivity.this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                        }

                        // Dismissed after any parsed or unparsed reply, as in place_order.
                        progressDialog.dismiss();
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.dismiss();
                        // Failures show the Volley error text; the form keeps its values so the
                        // token can be sent again.
                        error.printStackTrace();
                        Toast.makeText(getApplicationContext(),error.toString()+" "+error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            // Read at send time, like place_order's parameters; order_id is "0" for the first
            // token of an order.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userid);
                params.put("order_id",order_id);
                params.put("mobile", mob_num);
                params.put("vehicle_no", veh_num);
                params.put("fuel", fuelid);
                params.put("reference_no", reference_no.getText().toString());
                params.put("amount", amnt);
                params.put("otp", entered_otp);
                params.put("litre", litre);
                params.put("payment_method", paymnt);
                params.put("place", place);
                params.put("total", total_amt);


                return params;
            }

        };
        // 30 second timeout with a single retry and the default backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
        progressDialog.setMessage("Sending Token..Please wait..");
        progressDialog.show();
    }
    /**
     * Token number, status and message from the last token or order reply; resp_token_id starts at
     * "0" and is what printData and the token detail button count from.
     */
    String resp_token_id="0",resp_status,resp_message;

    /**
     * Clears the vehicle and quantity inputs and mob_num after a token, but keeps the mobile field
     * text, order_id and wallet, and shows the latest token number and total.
     */
    private void resetForToken() {
        vehicle_no1.setText("");
        vehicle_no2.setText("");
        vehicle_no3.setText("");
        vehicle_no4.setText("");
        // mob_num is cleared while the mobile field keeps its text; the field's watcher refills it
        // only on the next edit.
        mob_num="";
        othermaterial.setText("");
        vehicle.setText("");
        amount.setText("");
        litres.setText("");
        // Shows the reply's token number as it came, while printData and the detail button use one
        // less.
        token_no.setText(resp_token_id);
        total_amount.setText(total_amt);
    }

    /**
     * Clears everything tied to the current customer and order: mobile, vehicle, quantities,
     * order_id back to "0", and the displayed total back to "0".
     */
    private void resetForOrder() {
        // Emptying the mobile field fires its watcher, which also resets the wallet display to
        // "0".
        mobile.setText("");
        mob_num="";
        vehicle_no1.setText("");
        vehicle_no2.setText("");
        vehicle_no3.setText("");
        vehicle_no4.setText("");
        // Hides the vehicle spinner and shows the manual plate boxes, as for a customer with no
        // saved vehicles.
        vehicle_nos.setVisibility(View.GONE);
        vehiclehead.setVisibility(View.VISIBLE);

        // Only order_id and place are reset here; total_amt keeps its last value and is still sent
        // as the total with the next request.
        order_id="0";
        place="0";
        othermaterial.setText("");
        vehicle.setText("");
        amount.setText("");
        litres.setText("");
        total_amount.setText("0");
        token_no.setText(resp_token_id);
    }

    /**
     * Fills the fuel spinner with column 1 of each stored fuel row in cursor order; onItemSelected
     * later looks rows up again by that name.
     */
    private void loadfuelSpinner() {
        Cursor dbCursor = dbManager.getfuelTable();
        List<String> list = new ArrayList<String>();
        while (dbCursor.moveToNext()) {
            String name = dbCursor.getString(1);
            list.add(name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuel_type.setAdapter(dataAdapter);
        // The cursor is closed after its rows are copied, since the adapter holds only the copied
        // names.
        dbCursor.close();
    }
    /**
     * Shows the vehicle numbers from the last vehicles reply; with zero vehicles the spinner is
     * empty and no selection is reported.
     */
    private void loadvehicleSpinner() {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, vehicle_no);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicle_nos.setAdapter(dataAdapter);
    }

    /**
     * Same as loadfuelSpinner for payment methods, using column 1 as the label.
     */
    private void loadpaymentSpinner() {
        Cursor dbCursor = dbManager.getpaymentTable();
        List<String> list = new ArrayList<String>();
        while (dbCursor.moveToNext()) {
            String name = dbCursor.getString(1);
            list.add(name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment_type.setAdapter(dataAdapter);
        dbCursor.close();
    }

    /**
     * Downloads the next token number plus fuel and payment lists from setupurl, replaces the
     * local tables with them, and reloads both spinners from the database.
     */
    private void GetSetupData() {
        StringRequest setupRequest = new StringRequest(Request.Method.GET, setupurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            prog.setVisibility(View.GONE);
                            // Both tables are emptied before the reply is parsed, so a reply that
                            // fails to parse leaves them empty, and the spinners are not reloaded
                            // in that case.
                            dbManager.deletefuelTable();
                            dbManager.deletepaymentTable();

                            JSONObject jsonResponse = new JSONObject(response);
                            String token_id = jsonResponse.getString("token_no");
                            // The next token number from the server is shown at once.
                            token_no.setText(token_id);


                            JSONArray jsonArray = jsonResponse.getJSONArray("fuel");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject fueltypes = jsonArray.getJSONObject(i);
                                String id = fueltypes.getString("id");
                                String fuel = fueltypes.getString("fuel");
                                String amount_per_ltr = fueltypes.getString("amount_per_litre");
                                // Each fuel row stores id, name and price per litre;
                                // onItemSelected reads them back as columns 0, 1 and 2.
                                dbManager.insert_fuel_type(id, fuel, amount_per_ltr);
                            }



                            // Payment methods are stored as id and name, read back as columns 0
                            // and 1.
                            JSONArray jsonArray2 = jsonResponse.getJSONArray("payment_methods");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject paymethods = jsonArray2.getJSONObject(i);
                                String id = paymethods.getString("id");
                                String mthd = paymethods.getString("method");
                                dbManager.insert_payment_type(id, mthd);
                            }
                            // Spinners are rebuilt only after both tables are written, so their
                            // items match the new rows.
                            loadfuelSpinner();
                            loadpaymentSpinner();


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),e.toString()+"  "+e.getMessage()+" Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }

                        // The progress dialog closes after any reply, parsed or not.
                        progressDialog.dismiss();
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.dismiss();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // Same 30 second timeout and five retries as the vehicles lookup.
        setupRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(setupRequest);
        progressDialog.setMessage("Setting up.. Please wait");
        progressDialog.show();
    }

    /**
     * Handles selections from all three spinners by view id and copies the chosen row's values
     * into the fields used by the next token request.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The fuel row is found by its display name; the loop keeps the last matching row, and
        // with no match fuel_id, fuel_typ and fuel_amount keep their previous values.
        if (adapterView.getId() == R.id.fuel_type_spinner) {
            String item = adapterView.getItemAtPosition(i).toString();
            Cursor c = dbManager.getfuelDetails(item);
            while (c.moveToNext()) {
                fuel_id = c.getString(0);
                fuel_typ = c.getString(1);
                fuel_amount=c.getString(2);
            }
            c.close();

        } else if (adapterView.getId() == R.id.payment_type_spinner) {
            String item = adapterView.getItemAtPosition(i).toString();
            Cursor c = dbManager.getpaymentDetails(item);
            while (c.moveToNext()) {
                payment_id = c.getString(0);
                payment_typ = c.getString(1);
            }
            // The reference number field is shown only for the payment method whose id is "4" and
            // hidden for every other id.
            if (payment_id.equals("4")) {
                ///show reference NO.
                reference_layout.setVisibility(View.VISIBLE);
            } else {
                ///hide reference NO.
                reference_layout.setVisibility(View.GONE);
            }
            // The cursor is closed after the id check, since payment_id was already copied out of
            // it.
            c.close();
        } else if (adapterView.getId() == R.id.vehicle_nos) {
            // A vehicle entry spelled "not available", "Not available" or "Not Available" means no
            // usable number, so the plate boxes return and the vehicle field is cleared.
            if (vehicle_no[i].equals("not available")||vehicle_no[i].equals("Not available")||vehicle_no[i].equals("Not Available")) {
                vehicle_nos.setVisibility(View.GONE);
                vehiclehead.setVisibility(View.VISIBLE);
                vehicle.setText("");
            }else{
                // A real vehicle number is copied into the vehicle field, which send_token reads,
                // and the plate boxes and vehicle field are hidden behind the spinner.
                vehicle.setText(vehicle_no[i]);
                vehiclehead.setVisibility(View.GONE);
                vehicle.setVisibility(View.GONE);
                vehicle_nos.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The counter menu is always inflated; access level "5" adds the pump menu and "6" the support
     * menu, each with its own logout entry hidden, and the token entry is hidden since this screen
     * already is the token screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.counter_menu, menu);
        if(app_acess.equals("5")){
            getMenuInflater().inflate(R.menu.pump_menu, menu);
            MenuItem item = menu.findItem(R.id.logoutp);
            item.setVisible(false);
        }else if(app_acess.equals("6")){
            getMenuInflater().inflate(R.menu.support_menu, menu);
            MenuItem item = menu.findItem(R.id.logouts);
            item.setVisible(false);
        }
        MenuItem t = menu.findItem(R.id.tokengen);
        t.setVisible(false);

        return true;
    }

    /**
     * Each menu entry except logout opens its screen and finishes this one; unknown ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.logout:

                SharedPreferences.Editor editor = sharedpreferences.edit();

                // Logged-in state is stored as the string "false", matching how the key is written
                // elsewhere as a string.
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent j = new Intent(TokenActivity.this, LoginActivity.class);

                // The new-task and clear-task flags drop every screen in the task, so back from
                // the login screen cannot return here.
                j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |

                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(j);
                return true;
            case R.id.addMoney:
                //add money activity
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, AddMoneyActivity.class));
                finish();
                return true;
            case R.id.refundList:
                //refund list activity
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, RefundListActivity.class));
                finish();
                return true;
            case R.id.allTokens:
                //all tokens activity
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, AllTokensActivity.class));
                finish();
                return true;
            case R.id.tokenList:
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, TokenListActivity.class));
                finish();
                return true;
            case R.id.clearCredits:
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, CreditClear.class));
                finish();
                return true;
            case R.id.customerRegister:
                TokenActivity.this.startActivity(new Intent(TokenActivity.this, CustomerRegisterActivity.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true after storing the first bonded device whose name is exactly "BlueTooth
     * Printer". It returns false with a toast when there is no adapter or Bluetooth is off, and
     * false silently when no bonded device has that name or any call throws, such as a bonded
     * device reporting a null name.
     */
    boolean FindBluetoothDevice() {

        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "No Bluetooth Adapter found", Toast.LENGTH_LONG).show();
                return false;
            }
            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(), "Please turn on Bluetooth", Toast.LENGTH_LONG).show();
                return false;
            }

            // Only bonded devices are searched, so the printer has to be paired in system settings
            // first; no discovery is run.
            Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
            if (pairedDevice.size() > 0) {
                for (BluetoothDevice pairedDev : pairedDevice) {
                    if (pairedDev.getName().equals("BlueTooth Printer")) {
                        bluetoothDevice = pairedDev;
                        Toast.makeText(getApplicationContext(), "Bluetooth Printer Attached: " + pairedDev.getName(), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //////////////////////////////////////////////////
    // Open Bluetooth Printer
    void openBluetoothPrinter() throws IOException {
        try {
            // Standard serial port profile UUID
            UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // RFCOMM socket to the serial port profile UUID named in the comment above.
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(serialPortUuid);

            // connect blocks until the link is up or fails; any failure, including a null
            // bluetoothDevice, goes to the catch below.
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            // The reader thread starts only after both streams exist, since it polls inputStream
            // from its first pass.
            beginListenData();
            connect.setVisibility(View.GONE);
            print.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Connected printer", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Every failure in this method shows the same message, whatever its cause.
            Toast.makeText(getApplicationContext(), "Sorry Printer seems to be already connected to another device", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Sorry Printer seems to be already connected to another device", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Sorry Printer seems to be already connected to another device", Toast.LENGTH_LONG).show();

        }
    }

    //////////////////////////////////////////////////
    void beginListenData() {
        // Starts a background thread that reads what the printer sends back, splits it into
        // newline-ended lines and shows each line as a toast on the UI thread.
        try {
            // Created on the calling thread, so the toasts posted through it run on that thread
            // rather than on the reader thread.
            final Handler handler = new Handler();

            // Byte 10 ends a line; everything before it is collected in readBuffer.
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Resetting the stop flag and buffer here lets a new connection start a fresh reader
            // after disconnectBT stopped the old one.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            thread = new Thread(new Runnable() {

                public void run() {
                    // The loop runs until the thread is interrupted or stopWorker is set, polling
                    // available rather than blocking on read.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {

                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                // Reads exactly the bytes reported available, then walks them one
                                // by one.
                                inputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        // Copies only the filled part of readBuffer; a newline
                                        // right after another gives an empty line.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        // specify US-ASCII encoding
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        // The position resets before the toast is posted, and the
                                        // posted runnable holds its own copy of the line, so
                                        // further bytes cannot change it.
                                        readBufferPosition = 0;
                                        // show each line received from the printer
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        // A line longer than 1024 bytes overruns readBuffer,
                                        // throws, and the catch below sets stopWorker, ending the
                                        // reader.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any read error, including a stream closed by disconnectBT, stops the
                            // loop for good.
                            stopWorker = true;
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////
    // Print Data
    void printData() throws IOException {

        // Prints a ticket with a divider, the token number and total, the bitmap for the token
        // number, and a closing divider. Any failure, including an unopened printer stream, is
        // rethrown as IOException for the caller.
        try {

            // One less than the last reply's token number, e.g. "15" prints "14", matching what
            // the token detail button passes on; a non-integer reply fails here before anything is
            // written.
            int token= Integer.parseInt(resp_token_id)-1;

            final byte[] FONT_TYPE = new byte[]{0x1b,0x21,0x00};
            // ESC ! n: select print mode
            byte[] printMode = new byte[]{0x1b, 0x21, 0x00};
            // Each ESC ! command sets the whole mode byte, so of the two commands written below,
            // the later one is the mode in force for the text that follows.
            printMode[2] = ((byte) (0x0 | FONT_TYPE[2]));

            printMode[2] = ((byte) (0x10 | FONT_TYPE[2]));
            outputStream.write(printMode);
            printMode[2] = ((byte) (0x20 | FONT_TYPE[2]));
            outputStream.write(printMode);

            // Blank lines before the divider separate this ticket from whatever was printed
            // before.
            outputStream.write("\n\n".getBytes());

            outputStream.write("--------------".getBytes());
            // With token 14 and total "250.00" this prints "Token No= 14    Amount= 250.00" on its
            // own line, then three blank lines.
            String msg = "\n Token No= "+Integer.toString(token)+"    Amount= "+total_amt+"\n\n\n";
            outputStream.write(msg.getBytes());
            String plainText = Integer.toString(token);
            // The token number text is passed to generateQr, and the bytes Utils.decodeBitmap
            // returns for that bitmap are written after the text.
            Bitmap bm = generateQr.Generate(plainText);
            byte[] data = Utils.decodeBitmap(bm);
            outputStream.write(data);
            outputStream.write("--------------".getBytes());
            outputStream.write("\n\n\n\n".getBytes());


        } catch (Exception e) {

            e.printStackTrace();
            // Wrapping keeps the declared exception type, so callers need only catch IOException.
            throw new IOException(e);
        }
    }


    /**
     * Sends a bitmap to the printer in stripes 24 dots high, packing each dot column of a stripe
     * into three bytes built from the dots BitSet.
     */
    private void print_image(Bitmap bmp) {

        // Fills dots from the bitmap first; each call replaces the earlier BitSet.
        convertBitmap(bmp);

        try {

            // Line spacing is set to 24 dots so the stripes sit directly under each other; 30 is
            // set again at the end.
            outputStream.write(PrinterCommands.SET_LINE_SPACING_24);

            // each pass sends a stripe 24 dots high
            for (int y = 0; y < bmp.getHeight(); y += 24) {
                // Each stripe is sent as its own image command, followed by one column after
                // another across the width.
                outputStream.write(PrinterCommands.SELECT_BIT_IMAGE_MODE);

                for (int x = 0; x < bmp.getWidth(); ++x) {
                    for (int k = 0; k < 3; ++k) {

                        byte slice = 0;
                        for (int b = 0; b < 8; ++b) {
                            // Row y + 8k + b and column x give index row times width plus column,
                            // since y is a multiple of 24: with width 100, y 24, k 1, b 2 and x 5,
                            // the row is 34 and i is 3405. This matches the row-major order used
                            // by convertArgbToGrayscale.
                            int i = (((y / 8) + k) * 8 + b) * bmp.getWidth() + x;
                            boolean v = false;
                            // Indexes past the highest set bit, including rows below the bitmap in
                            // the last stripe, count as blank dots.
                            if (i < dots.length()) {
                                v = dots.get(i);
                            }

                            // The top dot of each group of eight becomes the most significant bit,
                            // so b 0 sets 0x80 and b 7 sets 0x01.
                            slice |= (byte) ((v ? 1 : 0) << (7 - b));
                        }

                        // Three bytes per column make up the 24 dots of that column in the stripe.
                        outputStream.write(slice);
                    }
                }

                // Six line feeds are written after every stripe, before the next stripe starts.
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
            }

            // Any write failure is printed and dropped, so a broken stream ends the image without
            // informing the caller.
            outputStream.write(PrinterCommands.SET_LINE_SPACING_30);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the bitmap into the dots BitSet and returns the fixed string "ok", whatever the
     * outcome.
     */
    public String convertBitmap(Bitmap inputBitmap) {
        int mWidth = inputBitmap.getWidth();
        int mHeight = inputBitmap.getHeight();

        convertArgbToGrayscale(inputBitmap, mWidth, mHeight);
        return "ok";

    }

    /**
     * Turns every pixel into a grey level and sets a bit in a new dots BitSet for each dark one,
     * counting pixels row by row so bit k is row times width plus column.
     */
    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
        int pixel;
        int k = 0;
        int B = 0, G = 0, R = 0;
        // A fresh BitSet per call means no dots from an earlier image remain.
        dots = new BitSet();
        try {

            // Despite their names, x walks the rows and y the columns, which is why getPixel
            // receives y first.
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    // get one pixel color
                    pixel = bmpOriginal.getPixel(y, x);

                    // retrieve color of all channels
                    R = Color.red(pixel);
                    G = Color.green(pixel);
                    B = Color.blue(pixel);
                    // take conversion up to one single value by calculating
                    // pixel intensity.
                    R = G = B = (int) (0.299 * R + 0.587 * G + 0.114 * B);
                    // dark pixels become printed dots
                    if (R < 55) {
                        // Grey level uses weights 0.299, 0.587 and 0.114; a pixel (40, 50, 60)
                        // gives about 48, below 55, so it prints, while mid-grey (128, 128, 128)
                        // stays blank.
                        dots.set(k);
                    }
                    // The counter advances for every pixel, dark or not, so bit positions keep
                    // matching pixel positions.
                    k++;

                }
            }


        } catch (Exception e) {
            Log.e("error", e.toString());


        }
    }


    // Disconnect Printer ////

    void disconnectBT() throws IOException {
        // Stops the reader thread and closes both streams and the socket; any failure, such as
        // streams never opened, is caught and printed, so callers go on to update the panels.
        try {
            // The stop flag is set before the streams close, so the reader leaves its loop instead
            // of polling a closed stream.
            stopWorker = true;
            outputStream.close();
            inputStream.close();
            bluetoothSocket.close();
            // The toast appears only when all three closes succeeded, since any exception skips
            // it.
            Toast.makeText(getApplicationContext(), "Printer Disconnected.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

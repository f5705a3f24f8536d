/*
 * This screen processes one fuel token. It reads the token id, vehicle number, amount and mode
 * from the launching intent, builds online or offline URLs from that mode, and fetches the token's
 * details with Volley. The response fills the views and rebuilds two local tables in DBManager,
 * one of pump users and one of nozzles, which back the employee and nozzle spinners. Choosing
 * another pump fetches that pump's nozzles and reloads the nozzle spinner. Text watchers keep a
 * running total and a litre estimate, and the complete button validates the amounts, asks for
 * confirmation, then posts the order using the fuel_amount, oil_amount, pump_id, p_nozzle_id and
 * emp_id fields that the listeners have stored.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.database.DBManager;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onItemSelected handles all three spinners and tells them apart by view id.
 */
public class TokenDetail extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Created in onCreate, and the US locale is set only when initialisation does not report
     * ERROR. It is released in onDestroy.
     */
    TextToSpeech textToSpeech;

    TextView amount;
    private DBManager dbManager;
    Spinner pump_spinner,emp_spinner,nozzle_spinner;
    Button complete_order;
    CheckBox testcheck,extra_check;
    /**
     * NAME is the preference key for the display name shown in the title. token_closers,
     * newnozzles and completeorder hold the request URLs built in onCreate from current_mode, and
     * testorder is sent as "1" or "0".
     */
    String NAME = "name",
    token_closers ="",
    newnozzles = "",
    completeorder = "",
    fuel_amount,oil_amount,total_amount,uid,pump_id,p_nozzle_id,p_nozzle_fuel,p_nozzle_name,emp_id,emp_name,vehicle_no,token_id,testorder="0";

    /**
     * default_nozzle is a nozzle id taken from the server, and default_nozzle_id is the position
     * in the nozzle spinner whose row carries that id.
     */
    int default_nozzle,default_nozzle_id;
    /**
     * Parallel arrays filled from the "pumps" array, so position i in the pump spinner maps to
     * all_pump_id[i].
     */
    String[] all_pump_id,all_pump_name;
    /**
     * Set from the server's payment_method. The value 4 keeps the bill and serial number row
     * visible and makes both fields required on completion.
     */
    int paymentmethod=0;
    EditText fuel_amt,oil_amt,billno,refno,extra_fuel;
    TextView username,token_num,vehicle_num,token_fuel,nozzle_fuel,extra_litre,litres_updating,updatingamount;
    LinearLayout extra,login_ref,extra_added;
    /**
     * Position of the token's own pump in the pump spinner. populate sets it when an id matches,
     * otherwise it stays at the 0 set in onCreate.
     */
    int pump_selection = -1 ;

    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String USER_ID = "user_id";

    ProgressDialog progressDialog;

    /**
     * current_mode "1" selects ROOT_URL, and any other value selects ROOT_OFFLINE_URL.
     */
    String amt,current_mode="1",resp_msg,resp_status,resp_refund;
    /**
     * Set on confirmation as the total minus fuel plus oil. For example, a total of 500 with fuel
     * 450 and oil 30 gives 20.
     */
    float refund_amount;

    List<String> pump_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_detail);

        textToSpeech=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });
        updatingamount= findViewById(R.id.udpatingamount);
        testcheck =findViewById(R.id.testcheck);
        billno =findViewById(R.id.billno);
        refno =findViewById(R.id.refno);
        login_ref =findViewById(R.id.login_ref);

        extra_check =findViewById(R.id.extra_check);
        extra =findViewById(R.id.extra);
        extra_added =findViewById(R.id.extra_added);

        extra_fuel =findViewById(R.id.extra_fuel);
        extra_litre =findViewById(R.id.extra_litre);



        // The intent must carry tokenid, vehiclenum, current_mode and amount. A missing
        // current_mode makes the equals calls below throw a NullPointerException.
        Bundle extras = getIntent().getExtras();
        token_id =extras.getString("tokenid");
        vehicle_no =extras.getString("vehiclenum");
        litres_updating =findViewById(R.id.litres_updating);

        current_mode =extras.getString("current_mode");



        if(current_mode.equals("1")){
            completeorder = URLs.ROOT_URL + URLs.URL_COMPLETE_ORDER;

        }else{
            completeorder = URLs.ROOT_OFFLINE_URL + URLs.URL_COMPLETE_ORDER;

        }

        amt =extras.getString("amount");


        dbManager = new DBManager(this);
        dbManager.open();
        progressDialog =new ProgressDialog(this);
        progressDialog.setCancelable(false);

        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);

        // uid falls back to an empty string when no login preference is stored, and it is embedded
        // in the populate URL.
        uid = sharedpreferences.getString(USER_ID, "");
        getSupportActionBar().setTitle("Process Token. By "+ sharedpreferences.getString(NAME, ""));

        token_num =findViewById(R.id.token_num);
        vehicle_num =findViewById(R.id.vehicle_num);
        amount =findViewById(R.id.amount);

        token_fuel =findViewById(R.id.fuel);
        nozzle_fuel =findViewById(R.id.nozzle_fuel);

        username =findViewById(R.id.username);

        token_num.setText(token_id);
        vehicle_num.setText(vehicle_no);

        // This is only the intent's amount. The server's amount replaces it once populate's
        // response arrives.
        amount.setText(amt);



        // The user and token ids are appended to the populate URL with "&", while the nozzle URL
        // gets its pump_id later in getNewNozzles.
        if(current_mode.equals("1")){
            token_closers =URLs.ROOT_URL + URLs.URL_POPULATE + "&user_id="+uid+"&token_id="+token_id;

            newnozzles = URLs.ROOT_URL + URLs.URL_NEW_NOZZLE;

        }else{
            token_closers= URLs.ROOT_OFFLINE_URL + URLs.URL_POPULATE + "&user_id="+uid+"&token_id="+token_id;
            newnozzles = URLs.ROOT_OFFLINE_URL + URLs.URL_NEW_NOZZLE;

        }
        pump_selection=0;
        // populate runs before the input fields and spinners below are looked up. Volley delivers
        // responses on the main thread after onCreate returns, so those fields are assigned before
        // the response handler uses them.
        populate(uid);






        fuel_amt =findViewById(R.id.fuel_amount);
        oil_amt = findViewById(R.id.oil_amount);
        nozzle_spinner = findViewById(R.id.nozzle_spinner);
        emp_spinner = findViewById(R.id.emp_spinner);
        pump_spinner = findViewById(R.id.pump_spinner);


        // Spinners report their initial selection to this listener once an adapter is set. When
        // loadPumpSpinner runs, getNewNozzles is called for the selected pump and the nozzle list
        // is reloaded with that pump's first nozzle as the default.
        pump_spinner.setOnItemSelectedListener(this);

        nozzle_spinner.setOnItemSelectedListener(this);
        emp_spinner.setOnItemSelectedListener(this);
        complete_order =findViewById(R.id.complete_order);

        testorder ="0";
        complete_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty field or a lone "." is rejected here because Float.parseFloat would
                // throw on it.
                fuel_amount =fuel_amt.getText().toString();
                if(fuel_amount.equals("") || fuel_amount.equals(".")){

                    Toast.makeText(getApplicationContext(), "please enter fuel rate", Toast.LENGTH_LONG).show();
                    return;
                }

                oil_amount = oil_amt.getText().toString();
                total_amount = amount.getText().toString();

                if(oil_amount.equals("") || oil_amount.equals(".")){
                    oil_amount="0";
                }

                    // For example, a token of 500 with fuel 450 and oil 60 gives a sum of 510,
                    // which is rejected as more than the token.
                    float fuelsum = Float.parseFloat(fuel_amount) + Float.parseFloat(oil_amount);
                    float tokenamt = Float.parseFloat(amount.getText().toString());

                    if(fuelsum > tokenamt){
                        Toast.makeText(getApplicationContext(), "Fuel amount greater than token amount", Toast.LENGTH_LONG).show();
                        return;
                    }else if( extra_fuel.getText().toString().length() > 0 && fuelsum < tokenamt){
                        Toast.makeText(getApplicationContext(), "Why are you reducing fuel amount and adding more to extra fuel", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "Why are you reducing fuel amount and adding more to extra fuel", Toast.LENGTH_LONG).show();

                        return;
                    }


                    // Only payment method 4 requires a bill number and a serial number.
                    if (paymentmethod == 4) {
                        if (billno.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please Enter Bill no", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (refno.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please Enter Sl.No", Toast.LENGTH_LONG).show();

                            return;
                        }
                }

                refund_amount = Float.parseFloat(total_amount) - (Float.parseFloat(fuel_amount) + Float.parseFloat(oil_amount));
                String msg = "";
                // Compares the fuel of the selected nozzle with the token's fuel. On a mismatch
                // the confirmation message gets a warning prefix and a spoken alert plays, and
                // QUEUE_FLUSH cuts off any speech already playing.
                if(!nozzle_fuel.getText().toString().equals(token_fuel.getText().toString())){
                    msg ="You are adding a different fuel \n";
                    textToSpeech.speak("Daaaaai... Neeenu enna pannura nuu therinnji dhan panuriyaaaaa..... adhu vera fuel",TextToSpeech.QUEUE_FLUSH, null);

                }

                    AlertDialog.Builder builder = new AlertDialog.Builder(TokenDetail.this);
                    // updatingamount is the running total kept by the text watchers, so it
                    // includes extra fuel while the fuel and oil checks above do not.
                    builder.setMessage(msg+"Confirm Token with Final Amount Processing "+updatingamount.getText().toString());
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The order is sent only from OK. Cancel closes the dialog and leaves
                            // every field as it was.
                            completeOrder();

                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();



            }
        });


        // Treats oil as carved out of the token amount. Fuel is recomputed as amount minus oil and
        // written back into the fuel field, which also fires the fuel watcher.
        oil_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {




            }
            @Override
            public void afterTextChanged(Editable s) {

                oil_amount = oil_amt.getText().toString();
                total_amount = amount.getText().toString();
                if(oil_amount.equals("") || oil_amount.equals(".")){
                    oil_amount="0";
                }



                // For example, an amount of 500 and oil of 80 give fuel of 420.0, and with no
                // extra fuel the total shown is 500.0.
                float oil = Float.parseFloat(oil_amount);
                float fuel = Float.parseFloat(total_amount) - oil;

                fuel_amt.setText(Float.toString(fuel));
                String extra = "0";
                // Extra fuel counts as 0 when the field is "0", empty or ".".
                if(!extra_fuel.getText().toString().equals("0") && !extra_fuel.getText().toString().equals("") && !extra_fuel.getText().toString().equals(".")) {
                    extra = extra_fuel.getText().toString();
                }

                float total = fuel + oil + Float.parseFloat(extra);

                updatingamount.setText(Float.toString(total));


            }
        });

        // Recomputes the litre estimate from the selected nozzle's per-litre rate, then the total
        // of fuel, oil and extra.
        fuel_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                fuel_amount = fuel_amt.getText().toString();
                float fuel=0;

                if(fuel_amount.equals("") || fuel_amount.equals(".")){
                    fuel=0;
                    litres_updating.setText("0.0 ltr");
                }else{
                    String rate="0";
                    if(nozzle_spinner.getSelectedItem()!=null){
                        // The rate is read from column 3 of the nozzle row matching the selected
                        // name, and the last row wins when several match. It stays "0" when
                        // nothing is selected or no row exists, and then the litre label is left
                        // unchanged.
                        Cursor c = dbManager.getnozzledetails(nozzle_spinner.getSelectedItem().toString());
                        while (c.moveToNext()) {
                            rate=c.getString(3);
                        }
                        c.close();
                    }

                     fuel = Float.parseFloat(fuel_amount);
                    if(!rate.equals("0")){

                        // For example, 450 at a rate of 100 gives 4.5, shown as "4.50 ltrs". The
                        // pattern has no required integer digit, so 0.5 is shown as ".50 ltrs".
                        float litres = fuel / Float.parseFloat(rate);
                        String amt_shows = new DecimalFormat("##.00").format(litres) + " ltrs";
                        litres_updating.setText(amt_shows);
                    }

                }

                oil_amount = oil_amt.getText().toString();

                if(oil_amount.equals("") || oil_amount.equals(".")){
                    oil_amount="0";
                }

                String extra = "0";
                if(!extra_fuel.getText().toString().equals("0") && !extra_fuel.getText().toString().equals("") && !extra_fuel.getText().toString().equals(".")) {
                    extra = extra_fuel.getText().toString();
                }

                float total = fuel +   Float.parseFloat(oil_amount)+Float.parseFloat(extra);
                updatingamount.setText(Float.toString(total));



            }
        });

        // Works like the fuel watcher but writes the litre estimate for the extra amount into
        // extra_litre.
        extra_fuel.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String extra = extra_fuel.getText().toString();
                float fuel=0;
                if(extra.equals("") || extra.equals(".")){
                    fuel=0;
                    extra_litre.setText("0.0 ltr");
                }else{
                    String rate="0";
                    if(nozzle_spinner.getSelectedItem()!=null){
                        Cursor c = dbManager.getnozzledetails(nozzle_spinner.getSelectedItem().toString());
                        while (c.moveToNext()) {
                            rate=c.getString(3);
                        }
                        c.close();
                    }

                     fuel = Float.parseFloat(extra);
                    if(!rate.equals("0")){

                        float litres = fuel / Float.parseFloat(rate);
                        String amt_shows = new DecimalFormat("##.00").format(litres) + " ltrs";
                        extra_litre.setText(amt_shows);
                    }

                }

                // Uses fuel_amount as last stored by the fuel watcher, the nozzle handler or the
                // click handler, rather than re-reading the fuel field.
                fuel = 0;
                if(!fuel_amount.equals("") && !fuel_amount.equals("0") && !fuel_amount.equals(".")){
                    fuel = Float.parseFloat(fuel_amount);
                }


                oil_amount = oil_amt.getText().toString();

                if(oil_amount.equals("") || oil_amount.equals(".")){
                    oil_amount="0";
                }

                String e = "0";
                if(!extra_fuel.getText().toString().equals("0") && !extra_fuel.getText().toString().equals("") && !extra_fuel.getText().toString().equals(".")) {
                    e = extra_fuel.getText().toString();
                }

                float total = fuel +   Float.parseFloat(oil_amount)+Float.parseFloat(e);
                updatingamount.setText(Float.toString(total));

            }
        });


        // Only shows or hides the extra-fuel entry row. The extra_fuel text is kept and still sent
        // when the row is hidden.
        extra_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(extra_check.isChecked()) {
                    extra_added.setVisibility(View.VISIBLE);

                } else {
                    extra_added.setVisibility(View.GONE);

                }
            }
        });
    }



    /**
     * Posts the completed order. The test flag is read from the checkbox at send time, and the
     * progress dialog stays up until either listener dismisses it.
     */
    private void completeOrder(){

        if(testcheck.isChecked()){
            testorder="1";
        }else{
            testorder="0";
        }
        StringRequest updateRequest=new StringRequest(Request.Method.POST, completeorder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);
                    resp_status =jobj.getString("status");
                     resp_msg =jobj.getString("message");
                     resp_refund =jobj.getString("refund_avail");
                    // Status "1" means success. TokenListActivity is started with NEW_TASK and
                    // CLEAR_TASK, which removes this screen and the rest of the back stack.
                    if(resp_status.equals("1")){

                        Toast.makeText(getApplicationContext(), resp_msg, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(TokenDetail.this, TokenListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);


                    }else{

                        Toast.makeText(getApplicationContext(), resp_msg, Toast.LENGTH_LONG).show();

                        Toast.makeText(getApplicationContext(), resp_msg, Toast.LENGTH_LONG).show();

                        Toast.makeText(getApplicationContext(), resp_msg, Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                }

                // Reached after both success and parse failure, so the dialog closes in each case.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error Occurred. Please try again", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                params.put("token_no",token_id);
                params.put("amount",fuel_amount);
                params.put("extra_fuel",extra_fuel.getText().toString());

                params.put("oil_amount",oil_amount);
                params.put("testorder",testorder);
                params.put("bill_no",billno.getText().toString());
                params.put("reference_no",refno.getText().toString());
                params.put("pump_id",pump_id);
                params.put("nozzle_id",p_nozzle_id);
                params.put("emp_id",emp_id);

                return params;
            }
        };


        VolleySingleton.getInstance(this).addToRequestQueue(updateRequest);

        progressDialog.setMessage("Completing order..Please wait..");
        progressDialog.show();

    }


    /**
     * Fetches the token's details with a GET to token_closers. The response fills the views,
     * rebuilds the local user and nozzle tables, and then loads all three spinners.
     */
    private void populate(String uid) {

        StringRequest populateRequest=new StringRequest(Request.Method.GET, token_closers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Both local tables are cleared before parsing, so the spinners list only this
                    // response's rows. If parsing fails partway, the tables stay empty or partly
                    // filled.
                    dbManager.deletepumpuserTable();
                    dbManager.deletenozzleTable();
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jusers,jpumpnozzles,jpumps;

                    default_nozzle = jobj.getInt("pump_nozzle_id");
                    vehicle_num.setText(jobj.getString("vehicle_no"));
                    amount.setText(jobj.getString("amount"));
                    refno.setText(jobj.getString("reference_no"));
                    username.setText(jobj.getString("username"));
                    token_fuel.setText(jobj.getString("token_fuel"));
                    nozzle_fuel.setText(jobj.getString("nozzle_fuel"));


                    // Setting the fuel field to the full amount fires the fuel watcher, which
                    // fills in the litre estimate and the running total.
                    fuel_amt.setText(jobj.getString("amount"));

                    paymentmethod =jobj.getInt("payment_method");
                    if (jobj.getInt("extra_visibility") == 1) {
                        extra.setVisibility(View.VISIBLE);
                    } else {
                        extra.setVisibility(View.GONE);
                    }

                    // The bill and serial number row is hidden for every method except 4, and it
                    // is not re-shown here.
                    if (paymentmethod != 4) {
                        login_ref.setVisibility(View.GONE);
                    }

                    pump_id =jobj.getString("pump_id");

                    jusers = jobj.getJSONArray("users");

                      for(int i=0; i<jusers.length();i++){
                        JSONObject jn = jusers.getJSONObject(i);

                        String id = jn.getString("user_id");
                        String name = jn.getString("name");

                        dbManager.insert_pump_users(id,name);


                    }

                    jpumpnozzles=jobj.getJSONArray("pump_nozles");

                    for(int i=0; i<jpumpnozzles.length();i++){
                        JSONObject jn =jpumpnozzles.getJSONObject(i);

                        String fuel = jn.getString("fuel");
                        String p_id = jn.getString("id");
                        String p_name = jn.getString("name");
                        String n_amt = jn.getString("amount_per_litre");
                        dbManager.insert_nozzle(p_id,p_name,fuel,n_amt);

                    }

                    jpumps=jobj.getJSONArray("pumps");
                    all_pump_id = new String[jpumps.length()];
                    all_pump_name = new String[jpumps.length()];

                    for(int i=0;i<jpumps.length();i++){
                        JSONObject jn = jpumps.getJSONObject(i);

                        all_pump_id[i] = jn.getString("id");
                        all_pump_name[i] = jn.getString("pump_name");

                        // Remembers which position holds the token's own pump, so loadPumpSpinner
                        // can select it.
                        if(pump_id.equals(all_pump_id[i])){
                            pump_selection =i;
                        }

                    }

                    //load users
                    loadpumpuserSpinner();

                    //load pump
                    loadPumpSpinner();

                    //load nozzles
                    loadnozzleSpinner();
                    // The test-order checkbox is shown only when hasaccess is 1. Otherwise it
                    // keeps its layout visibility.
                    if (jobj.getInt("hasaccess")==1) {
                        testcheck.setVisibility(View.VISIBLE);

                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                }

                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed with no message, and the views keep the
                // values from the intent.
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();



                return params;
            }
        };


        VolleySingleton.getInstance(this).addToRequestQueue(populateRequest);

        progressDialog.setMessage("Loading..Please wait..");
        progressDialog.show();

    }



    //Load the spinners
    private void loadpumpuserSpinner() {



        // Names come from column 1 in cursor order. onItemSelected looks the employee up by name,
        // so duplicate names resolve to whichever matching row comes last.
        Cursor c = dbManager.getpumpuserTable();
        List<String> users = new ArrayList<String>();

        while (c.moveToNext()) {
            users.add(c.getString(1));




        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, users);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        emp_spinner.setAdapter(dataAdapter);
        c.close();


    }

    //Load the spinners
    private void loadPumpSpinner() {



        // Built from all_pump_name, so adapter positions line up with all_pump_id.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_pump_name);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        pump_spinner.setAdapter(dataAdapter);
        pump_spinner.setSelection(pump_selection);


    }


    //Load the spinners
    private void loadnozzleSpinner() {



        // Finds the spinner position of the row whose id in column 0 equals default_nozzle. If no
        // row matches, the position from an earlier load is kept, and a non-numeric id makes
        // Integer.parseInt throw.
        Cursor c = dbManager.getnozzleTable();
        List<String> nozzles = new ArrayList<String>();
         int index=0;
        while (c.moveToNext()) {
            if(default_nozzle==Integer.parseInt(c.getString(0))){
                default_nozzle_id=index;
            }

            nozzles.add(c.getString(1));
            index++;


        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nozzles);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        nozzle_spinner.setAdapter(dataAdapter);

        // Selecting the default nozzle fires onItemSelected, which refreshes p_nozzle_id, the
        // nozzle fuel label and the litre estimate.
        nozzle_spinner.setSelection(default_nozzle_id);

            c.close();



    }

    /**
     * Called for every spinner selection, including the first one after each adapter is set.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {

        if (spinner.getId() == R.id.emp_spinner) {
            String item = spinner.getItemAtPosition(position).toString();
            // Looks up the employee by display name and stores the id that completeOrder sends as
            // emp_id.
            Cursor c = dbManager.getpumpuserdetails(item);
            while (c.moveToNext()) {

                emp_id = c.getString(0);
                emp_name = c.getString(1);

            }
            c.close();
        }


            if (spinner.getId() == R.id.nozzle_spinner) {
                String item = spinner.getItemAtPosition(position).toString();
                // Stores the nozzle's id, name, fuel and rate from the row matching its name. The
                // shown nozzle fuel is what the confirmation compares with the token's fuel.
                Cursor c = dbManager.getnozzledetails(item);
                String n_amt="0";
                while (c.moveToNext()) {

                    p_nozzle_id = c.getString(0);
                    p_nozzle_name = c.getString(1);
                    p_nozzle_fuel = c.getString(2);
                    n_amt= c.getString(3);

                    nozzle_fuel.setText(p_nozzle_fuel);

                }
                c.close();

                // Recomputes litres with the new nozzle's rate. For example, 300 at a rate of 100
                // gives "3.00 ltrs", and a rate of "0" or a missing row leaves the label
                // unchanged.
                fuel_amount =fuel_amt.getText().toString();
                if (fuel_amount.equals("") || fuel_amount.equals(".")) {
                    litres_updating.setText("0.0 ltrs");
                }else{
                    float fuel = Float.parseFloat(fuel_amount);
                    if(!n_amt.equals("0")){

                        float litres = fuel / Float.parseFloat(n_amt);
                        String amt_shows = new DecimalFormat("##.00").format(litres) + " ltrs";
                        litres_updating.setText(amt_shows);
                    }

                }

            }else if(spinner.getId() == R.id.pump_spinner) {
                // A pump change stores the pump's id for the order and fetches its nozzles, which
                // replaces the nozzle list.
                pump_selection = position;
                pump_id=all_pump_id[position];
                getNewNozzles(pump_id);

            }


    }

    /**
     * Reloads the nozzle table for one pump. The first nozzle in the response becomes
     * default_nozzle, so the spinner selects it after loadnozzleSpinner.
     */
    private void getNewNozzles(String pump_id) {
        StringRequest nozzleRequest=new StringRequest(Request.Method.GET, newnozzles+"&pump_id="+pump_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Old nozzles are cleared first, so the spinner lists only the nozzles of the
                    // chosen pump.
                    dbManager.deletenozzleTable();
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jpumpnozzles;


                    jpumpnozzles=jobj.getJSONArray("pump_nozles");

                    for(int i=0; i<jpumpnozzles.length();i++){
                        JSONObject jn =jpumpnozzles.getJSONObject(i);
                        if(i==0){
                            default_nozzle = jn.getInt("id");
                        }
                        String fuel = jn.getString("fuel");
                        String p_id = jn.getString("id");
                        String p_name = jn.getString("name");
                        String n_amt = jn.getString("amount_per_litre");
                        dbManager.insert_nozzle(p_id,p_name,fuel,n_amt);

                    }

                    //load nozzles
                    loadnozzleSpinner();


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                }

                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is closed, and the nozzle table and spinner keep
                // their previous contents.
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();



                return params;
            }
        };


        VolleySingleton.getInstance(this).addToRequestQueue(nozzleRequest);

        progressDialog.setMessage("Loading..Please wait..");
        progressDialog.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine before the activity is destroyed.
        textToSpeech.shutdown();
        super.onDestroy();
    }
}

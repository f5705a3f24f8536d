/*
 * Looks up a customer's outstanding credit and posts a payment that clears it. Payment methods are
 * fetched from the server, cached through DBManager and listed in a spinner. A radio group picks
 * the search mode: mobile, customer id or name. Each search sends a GET with the matching query
 * text in params, and the reply sets the uncleared balance and customer_id. The button checks the
 * inputs for the active mode and POSTs the clear. The two flags hasresponsegot and hasque keep at
 * most one id or name lookup running, with at most one more waiting.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.database.DBManager;
import logici.omagency.volley.VolleySingleton;
import logici.omagency.widgets.EditText_Josefinsans_Regular;
import logici.omagency.widgets.TextView_Josefinsans_Regular;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditClear extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    LinearLayout customer_idhead,mobilehead,customerNamehead;
    private DBManager dbManager;
    /**
     * The logged-in user's id, read from the "loginpref" preferences in onCreate, empty when
     * absent; it is sent as user_id in the clear request.
     */
    String uid;
    String received_mobile;
    String received_customer_id;
    ProgressBar progressBar;
    RadioGroup filter;
    EditText_Josefinsans_Regular customerName,remarks,cust_id;
    EditText amountET,mobileET;
    EditText_Josefinsans_Regular input;
    EditText_Josefinsans_Regular mobile;
    String mobile_no;
    String customer_id;
    Spinner paymentSpinner;
    String payment_typ,payment_id;
    Button button;
    /**
     * Name of the preferences file shared with the login flow; IS_LOGGED_IN and USER_ID are keys
     * inside it.
     */
    public static final String mypreference = "loginpref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String USER_ID = "user_id";
    TextView_Josefinsans_Regular uncleared;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    String resp_status;
    String app_acess;
    String APP_ACCESS_ID = "access_id";



    /**
     * Query text appended to URLs.URL_GET_Credits by getCredit, such as "&mobile=..." or
     * "&name=..."; each watcher overwrites it, so only the latest search is sent.
     */
    String params = "";
    /**
     * True when no id or name lookup is running; the watchers only start a request while it is
     * true, and every reply path sets it back to true.
     */
    boolean hasresponsegot = true;
    /**
     * Set when a key is typed while a lookup is running; the success path of getCredit then sends
     * one more lookup with the field's current text.
     */
    boolean hasque = false;

    /**
     * Wires the views, starts the payment-method download and attaches a watcher to each search
     * field plus the mode switch. customer_id stays null until a lookup answers, which the button
     * treats as no customer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_clear);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        filter = findViewById(R.id.filter);
        customer_idhead = findViewById(R.id.customer_idhead);
        mobilehead = findViewById(R.id.mobilehead);
        customerNamehead = findViewById(R.id.customerNamehead);
        progressBar = findViewById(R.id.prog);
        customerName=findViewById(R.id.customerName);
        remarks=findViewById(R.id.remarks);
        amountET =findViewById(R.id.amount);
        mobileET=findViewById(R.id.mobile);
        cust_id=findViewById(R.id.customer_id);
        paymentSpinner = findViewById(R.id.payment_type_spinner);
        button=findViewById(R.id.creditsclear);
        // The activity itself handles spinner selection, which is how payment_id gets set.
        paymentSpinner.setOnItemSelectedListener(this);
        dbManager = new DBManager(this);
        dbManager.open();
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        uid = sharedpreferences.getString(USER_ID, "");

        // Shows the blocking progress dialog until the method list arrives or fails.
        GetPaymentMethods();




        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no lookup has answered yet, and "0" is the value reset, the name mode
                // switch and an ambiguous name search leave, so both block the payment.
                if (customer_id == null || customer_id.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Customer not Available please check ur input", Toast.LENGTH_LONG).show();
                }
                else if (mobileET.getText().toString().length()<10&&input==mobileET) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No", Toast.LENGTH_LONG).show();
                }
                else if (cust_id.getText().toString().length()<1&&input==cust_id) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Customer Id", Toast.LENGTH_LONG).show();
                }
                else if (customerName.getText().toString().length()<3&&input==customerName) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Customer Name", Toast.LENGTH_LONG).show();
                }
                else if (amountET.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter valid amount", Toast.LENGTH_LONG).show();
                }
                else if (amountET.getText().toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Please enter valid amount", Toast.LENGTH_LONG).show();
                }else {
                    clearCredits();
                }
            }
        });

        mobile=findViewById(R.id.mobile);
        uncleared =findViewById(R.id.uncleared);
        // Mobile search is the starting mode, so input must match it before any radio button is
        // touched.
        input = mobile;
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup fires only when the text is exactly 10 characters; typing an 11th
                // character or deleting one does not send another request.
                if (s.length() == 10) {
                    String string = mobile.getText().toString();
                    try {
                        mobile_no = URLEncoder.encode(string, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Unlike the id and name watchers, this path ignores hasresponsegot and does
                    // not clear it, so a mobile lookup is sent even while another is running.
                    params = "&mobile=" + mobile_no;
                    // Drops any queued id or name search, so a reply that arrives later does not
                    // send a stale search after this mobile lookup.
                    hasque = false;
                    getCredit();
                }
            }
        });
        cust_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // customer_id first holds the typed text, and the lookup reply replaces it with
                // the id the server returns.
                customer_id = cust_id.getText().toString();

                // Empty text, such as after reset clears the field, sends nothing, so clearing
                // fields never starts a lookup.
                if (customer_id.length()>0){
                    params = "&customer_id="+ customer_id;
                    // For example, typing "12": "1" sends a request and clears the flag; "2"
                    // arrives before the reply and only sets hasque, and the reply then re-reads
                    // the field and sends "&customer_id=12".
                    if (hasresponsegot){
                        getCredit();
                        hasresponsegot=false;
                    }else{
                        hasque = true;
                    }
                }
            }
        });
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same queuing as the id watcher, but the name is URL-encoded, since spaces and
                // other characters would otherwise break the query string.
                String string = customerName.getText().toString();

                if (string.length() > 0) {
                    try {
                        params = "&name=" + URLEncoder.encode(string, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (hasresponsegot) {
                        getCredit();
                        hasresponsegot = false;
                    } else {
                        hasque = true;
                    }
                }
            }
        });
        // Each branch sets input to the chosen field and shows only that field's row, so the
        // button's checks and the queued search in getCredit follow the selected mode.
        filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                RadioButton checkedRadioButton = findViewById(checkedId);

                // reset also clears amount and remarks, so switching to id or mobile mode discards
                // a half-filled payment.
                if (checkedRadioButton.getId() == R.id.customer_idradio) {
                    reset();
                    input = cust_id;
                    customerNamehead.setVisibility(View.GONE);
                    customer_idhead.setVisibility(View.VISIBLE);
                    mobilehead.setVisibility(View.GONE);
                }
                if (checkedRadioButton.getId() == R.id.mobileradio) {
                    reset();
                    input = mobile;
                    customerNamehead.setVisibility(View.GONE);
                    customer_idhead.setVisibility(View.GONE);
                    mobilehead.setVisibility(View.VISIBLE);
                }
                // This branch clears only the search fields and the balance and keeps the typed
                // amount and remarks; customer_id "0" blocks payment until a name search answers.
                if (checkedRadioButton.getId() == R.id.customerNameradio) {

                    customer_id = "0";
                    customerName.setText("");
                    mobile.setText("");
                    cust_id.setText("");
                    uncleared.setText("0");
                    input = customerName;
                    customerNamehead.setVisibility(View.VISIBLE);
                    customer_idhead.setVisibility(View.GONE);
                    mobilehead.setVisibility(View.GONE);
                }

            }
        });
        // Read here so that onCreateOptionsMenu can choose which extra menu to add.
        app_acess= sharedpreferences.getString(APP_ACCESS_ID,"");


    }

    /**
     * Sends a GET to URLs.URL_GET_Credits followed by the current params and shows the progress
     * bar until the reply or error arrives. Every reply or error path hides the bar and sets
     * hasresponsegot back to true.
     */
    private void getCredit() {
        String url = URLs.URL_GET_Credits + params;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject profile = new JSONObject(response);
                    // A reply without "count" is treated as a single match; for example count 3
                    // takes the ambiguous branch, while count 1 or no count reads credits and
                    // customer_id.
                    int search_count = 1;
                    if(profile.has("count"))
                        search_count = profile.getInt("count");
                    // An ambiguous name leaves the balance as shown but sets customer_id to "0",
                    // so the button refuses to pay.
                    if (search_count>1){
                        customer_id ="0";
                        hasresponsegot = true;
                        Toast.makeText(getApplicationContext(), "more than one customer Available in this name", Toast.LENGTH_LONG).show();
                    }else {
                        // A missing "credits" or "customer_id" key throws and lands in the catch
                        // below, which leaves customer_id unchanged.
                        uncleared.setText(profile.getString("credits"));
                        customer_id = profile.getString("customer_id");
                        hasresponsegot = true;
                        // A search typed while the previous request was running is sent now
                        if (hasque) {
                            hasque = false;
                            // The queued search is rebuilt from the field's current text rather
                            // than from a saved query, so only the latest text is sent;
                            // hasresponsegot is cleared again because a new request is now
                            // running.
                            if (input == customerName) {
                                String string = customerName.getText().toString();
                                if (string.length() > 0) {
                                    params = "&name=" + URLEncoder.encode(string, "UTF-8");
                                    hasresponsegot = false;
                                    getCredit();
                                }
                            }
                            if (input == cust_id) {
                                String string = cust_id.getText().toString();
                                if (string.length() > 0) {
                                    params = "&customer_id=" + string;
                                    hasresponsegot = false;
                                    getCredit();
                                }
                            }
                        }

                    }

                }catch(Exception e){
                    // Parse failures and encoding errors also free the lookup slot, so the next
                    // keystroke can search again.
                    hasresponsegot = true;
                    Toast.makeText(getApplicationContext(), e.toString()+"  "+ e.getMessage()+" Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors free the slot too, but no message is shown and any queued search
                // is not sent.
                hasresponsegot = true;
                progressBar.setVisibility(View.GONE);
            }
        }) {
            // Volley reads getParams only for body requests, so this empty map adds nothing to the
            // GET; the query lives in the URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // 30-second timeout with up to 5 retries, so one lookup can take up to six attempts before
        // the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(CreditClear.this).addToRequestQueue(stringRequest);
        // The bar is shown after queuing; because listeners run on the main thread after this
        // method returns, the reply always hides it afterwards.
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Posts the payment for the current customer_id and blocks the screen with the shared progress
     * dialog until the server answers.
     */
    private void clearCredits() {
        // Hiding the button keeps a second tap from sending another clear while this one runs;
        // every reply and error path shows it again.
        button.setVisibility(View.GONE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, URLs.URL_Credits_CLEAR,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // Status "1" means success, and any other value shows an error but keeps
                        // the inputs so the user can retry.
                        try {
                            JSONObject result = new JSONObject(response);
                            resp_status = result.getString("status");
                            // On success reset clears all fields and sets customer_id to "0", so
                            // the same payment cannot be sent again without a new lookup.
                            if (resp_status.equals("1")) {
                                Toast.makeText(getApplicationContext(), "Credit Paid Successfully", Toast.LENGTH_LONG).show();
                                reset();

                            }else{
                                Toast.makeText(getApplicationContext(), "Error Clearing Credit", Toast.LENGTH_LONG).show();
                            }
                            button.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            button.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), e.toString()+"  "+ e.getMessage()+" Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed after both the success and the parse-failure
                        // paths.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure restores the button silently and keeps the entered
                        // values.
                        button.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                }
        )
        {
            // Volley builds the body from this map when it sends the request, so values are read
            // from the fields at that time, not when the button was pressed.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", uid);
                params.put("customer_id", customer_id);
                params.put("credits", uncleared.getText().toString());
                // payment_id is the id column of the method last picked in the spinner, set in
                // onItemSelected.
                params.put("payment_method", payment_id);
                params.put("mobile", mobileET.getText().toString());
                params.put("remarks", remarks.getText().toString());
                params.put("amount", amountET.getText().toString());
                params.put("support", "1");
                return params;
            }

        };

        // The default retry policy applies here, unlike the two GETs that set their own.
        VolleySingleton.getInstance(CreditClear.this).addToRequestQueue(postRequest);
        progressDialog.setMessage("Completing order..Please wait..");
        progressDialog.show();

    }
    /**
     * Clears every input and the shown balance; the watchers skip empty text, so these setText
     * calls start no lookups. Remarks are set to "0" rather than empty.
     */
    private void reset(){
        mobileET.setText("");
        amountET.setText("");
        uncleared.setText("0");
        remarks.setText("0");
        customer_id ="0";
        customerName.setText("");
        mobile.setText("");
        cust_id.setText("");

    }

    /**
     * Fills the spinner with the second column of every cached payment row, in cursor order.
     */
    private void loadpaymentSpinner() {
        Cursor cursor = dbManager.getpaymentTable();
        List<String> categories = new ArrayList<String>();
        while (cursor.moveToNext()) {
            categories.add(cursor.getString(1));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter makes the spinner select its first item, which runs onItemSelected
        // and sets payment_id without user action.
        paymentSpinner.setAdapter(dataAdapter);


        cursor.close();
    }

    /**
     * Downloads the payment-method list, replaces the local table with it and rebuilds the
     * spinner. The progress dialog shown here is the same one clearCredits uses.
     */
    private void GetPaymentMethods() {
        StringRequest request = new StringRequest(Request.Method.GET, URLs.URL_PAYMENT_METHOD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The table is cleared before the reply is parsed, so a malformed
                            // reply leaves it empty and the spinner is not rebuilt.
                            dbManager.deletepaymentTable();
                            JSONObject result = new JSONObject(response);
                            JSONArray payment_methods = result.getJSONArray("payment_methods");

                            // Each entry needs both "id" and "method"; a missing key stops the
                            // loop and keeps only the rows inserted so far.
                            for(int i=0;i< payment_methods.length();i++) {
                                JSONObject paymentMethod = payment_methods.getJSONObject(i);
                                String id = paymentMethod.getString("id");
                                String method = paymentMethod.getString("method");
                                dbManager.insert_payment_type(id, method);

                            }
                            // Runs only after every row is stored, so the spinner never shows a
                            // partial list.
                            loadpaymentSpinner();

                        }catch(Exception e){
                            Toast.makeText(getApplicationContext(), e.toString()+"  "+ e.getMessage()+" Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed after both success and failure, so the screen becomes usable
                        // either way.
                        progressDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Same 30-second timeout and 5 retries as the credit lookup.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(CreditClear.this).addToRequestQueue(request);
        progressDialog.setMessage("Setting up.. Please wait");
        progressDialog.show();

    }
    /**
     * Always adds the support menu with this screen's own item hidden. Access id "6" adds the
     * counter menu and "7" adds the pump menu, each with its own logout item hidden, so only the
     * support menu's logout entry remains.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.support_menu, menu);
        menu.findItem(R.id.clearCredits).setVisible(false);
        if(app_acess.equals("6")){
            getMenuInflater().inflate(R.menu.counter_menu, menu);
            menu.findItem(R.id.logout).setVisible(false);
        }
        if(app_acess.equals("7")){
            getMenuInflater().inflate(R.menu.pump_menu, menu);
            menu.findItem(R.id.logoutp).setVisible(false);
        }
        return true;
    }

    /**
     * Each navigation item opens another screen and finishes this one, so back does not return
     * here; ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch(id) {
            case R.id.customerRegister:
                startActivity(new Intent(this, CustomerRegisterActivity.class));
                finish();
                return true;
            case R.id.addMoney:
                startActivity(new Intent(this, AddMoneyActivity.class));
                finish();
                return true;
            case R.id.allTokens:
                startActivity(new Intent(this, AllTokensActivity.class));
                finish();
                return true;                case R.id.tokenList:
                    startActivity(new Intent(this, TokenListActivity.class));
                    finish();
                    return true;
            case R.id.refundList:
                startActivity(new Intent(this, RefundListActivity.class));
                finish();
                return true;
            // Logging out stores the string "false", not a boolean, under IS_LOGGED_IN.
            case R.id.logouts:
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent i = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, including this one,
                // which is why no finish call follows.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                return true;
            case R.id.tokengen:
                startActivity(new Intent(this, TokenActivity.class));
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the chosen method name back to its row and stores its id and type for the clear
     * request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId()==R.id.payment_type_spinner) {
            String spinText = parent.getItemAtPosition(position).toString();
            Cursor cursor = dbManager.getpaymentDetails(spinText);
            // If several rows share the chosen name, the loop keeps the last one; if none match,
            // payment_id and payment_typ keep their previous values.
            while (cursor.moveToNext()) {
                payment_id = cursor.getString(0);
                payment_typ = cursor.getString(1);
            }
            cursor.close();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

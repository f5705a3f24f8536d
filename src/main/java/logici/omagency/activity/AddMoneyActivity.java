/*
 * Lets a staff user add money to a customer's wallet. On creation it fetches payment methods from
 * the server, caches them in the local payment table through DBManager, and fills the spinner from
 * that table. Choosing a spinner entry looks up its id into payment_id, which the recharge POST
 * sends along with the mobile number, amount and stored user id. The options menu depends on the
 * stored access id and opens the other screens, finishing this one. Logout clears the login flag
 * and restarts at the login screen.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.database.DBManager;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyActivity extends AppCompatActivity  implements  AdapterView.OnItemSelectedListener {

    EditText mobileET, amountET  ;
    Spinner paymentSpinner;
    ProgressDialog progressDialog;
    Button rechargeBtn;
    /**
     * payment_id stays null until the spinner reports a selection. uid comes from preferences in
     * onCreate, and resp_status holds the last recharge reply.
     */
    String uid, payment_typ, payment_id, resp_status;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String USER_ID = "user_id";
    public static final String IS_LOGGED_IN = "is_logged_in";
    private DBManager dbManager;
    /**
     * onCreateOptionsMenu compares this against "6" and "7" to choose which extra menu to add.
     */
    String app_acess;
   String APP_ACCESS_ID = "access_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        // This one dialog serves both requests. Making it non-cancelable keeps the user waiting
        // until a response or error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable( false );

        sharedpreferences = getSharedPreferences( mypreference,
                Context.MODE_PRIVATE );

        amountET = findViewById(R.id.amount);
        mobileET = findViewById(R.id.mobile);
        paymentSpinner = findViewById(R.id.payment_type_spinner);
        rechargeBtn = findViewById(R.id.complete_recharge);

        paymentSpinner.setOnItemSelectedListener(this);

        dbManager = new DBManager(this);
        dbManager.open();

        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        // Without a stored user id this is "", and the recharge sends that empty value.
        uid = sharedpreferences.getString(USER_ID, "");
        // The request is asynchronous, so the spinner stays empty until its response has been
        // cached and loaded.
        GetPaymentMethods();
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only length is checked: "98765" is rejected, but any text of ten or more
                // characters, such as "98765432101", passes. The amount must only be non-empty.
                if(mobileET.getText().toString().length()<10)
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No", Toast.LENGTH_LONG).show();
                else if(amountET.getText().toString().length()==0)
                    Toast.makeText(getApplicationContext(), "Please Enter amount", Toast.LENGTH_LONG).show();
                else
                {
                    completeRecharge();
                }
            }
        });
        // The empty default keeps the equals calls in onCreateOptionsMenu from running on null
        // when no access id was saved.
        app_acess = sharedpreferences.getString(APP_ACCESS_ID, "");
    }

    private void completeRecharge()
    {
        // Volley calls getParams when it sends the request, so the fields and payment_id are read
        // then.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,URLs.URL_ADD_MONEY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject js1 =new JSONObject(response);
                            // The reply must be a JSON object with an "added" key. getString
                            // coerces a boolean true to "true", and any other value counts as an
                            // unavailable customer.
                            resp_status = js1.getString("added");
                            if(resp_status.equals("true"))
                            {
                                Toast.makeText(getApplicationContext(), "Amount added Successfully", Toast.LENGTH_LONG).show();
                                // Only the two text fields are reset, and the chosen payment
                                // method stays for the next recharge.
                                mobileET.setText(null);
                                amountET.setText(null);
                            }
                            else
                                 Toast.makeText(getApplicationContext(), "Customer Unavailable", Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            // A missing "added" key lands here, and the user is told of the error.
                            Toast.makeText(getApplicationContext(), e.toString()+ "  "+
                                    e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed after both branches, and the error listener does
                        // the same, so a network failure does not leave it showing.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", uid);
                params.put("payment_method", payment_id);
                params.put("mobile", mobileET.getText().toString());
                params.put("amount", amountET.getText().toString());
                params.put( "support" , "1" );
                return params;
            }
        };


        // The dialog is shown after the request is queued; the response is delivered later on the
        // main thread, where it is dismissed.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Completing order..Please wait..");
        progressDialog.show();
    }

    private void loadpaymentSpinner() {
        // Column 1 of each row holds the method name, which is the spinner's visible text.
        // onItemSelected later maps that name back to an id.
        Cursor cursor = dbManager.getpaymentTable();
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext())
        {
            list.add(cursor.getString(1));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(dataAdapter);
        cursor.close();

    }

    private void GetPaymentMethods() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLs.URL_PAYMENT_METHOD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The table is cleared before the reply is parsed. A malformed reply
                            // therefore leaves it empty or partly filled, and the spinner is not
                            // reloaded because loadpaymentSpinner is skipped.
                            dbManager.deletepaymentTable();
                            JSONObject jsonObject = new JSONObject(response);
                            // The expected shape is
                            // {"payment_methods":[{"id":...,"method":...},...]}, and a missing key
                            // throws into the catch below.
                            JSONArray payment_methods = jsonObject.getJSONArray("payment_methods");
                            for(int i=0; i<payment_methods.length(); i++)
                            {
                                JSONObject j1 = payment_methods.getJSONObject(i);
                                String id = j1.getString("id");
                                String method = j1.getString("method");
                                dbManager.insert_payment_type(id, method);
                            }
                            loadpaymentSpinner();

                        }
                        catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString()+ "  "+
                                    e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Each attempt may wait 30 seconds, with up to 5 retries and the default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Setting up.. Please wait");
        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.support_menu, menu);
        // support_menu is inflated first, and its add-money entry is hidden because this screen
        // already does that.
        menu.findItem(R.id.addMoney).setVisible(false);
        // Access "6" adds the counter menu and "7" the pump menu. Each hides its own logout item,
        // and only R.id.logouts is handled below.
        if(app_acess.equals("6"))
        {
            getMenuInflater().inflate(R.menu.counter_menu, menu);
            menu.findItem(R.id.logout).setVisible(false);
        }
        if(app_acess.equals("7"))
        {
            getMenuInflater().inflate(R.menu.pump_menu, menu);
            menu.findItem(R.id.logoutp).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {

            // Each navigation finishes this activity, so Back does not return here.
            case R.id.customerRegister:
                startActivity(new Intent(this, CustomerRegisterActivity.class));
                finish();
                return true;

            case R.id.clearCredits:
                startActivity(new Intent(this, CreditClear.class));
                finish();
                return true;

            // The item is consumed without action because this screen is already open.
            case R.id.addMoney:
                return true;

            case R.id.allTokens:
                startActivity(new Intent(this, AllTokensActivity.class));
                finish();
                return true;

            case R.id.tokenList:
                startActivity(new Intent(this, TokenListActivity.class));
                finish();
                return true;

            case R.id.tokengen:
                startActivity(new Intent(this, TokenActivity.class));
                finish();
                return true;

            case R.id.refundList:
                startActivity(new Intent(this, RefundListActivity.class));
                finish();
                return true;

           case R.id.logouts:
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The flag is stored as the string "false", not a boolean. apply writes it
                // asynchronously.
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent i =new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, which also ends this activity
                // without calling finish.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) ;
                startActivity(i);
                return true;

            // Ids not listed here, such as the hidden logout and logoutp items, fall through to
            // the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the payment spinner is handled, though the listener could be attached to other
        // spinners.
        if(adapterView.getId() == R.id.payment_type_spinner)
        {
            String p_type = adapterView.getItemAtPosition(i).toString();
            Cursor cursor = dbManager.getpaymentDetails(p_type);
            // If a method name matches several rows, the last row wins. No match leaves payment_id
            // and payment_typ unchanged.
            while (cursor.moveToNext())
            {
                payment_id = cursor.getString(0);
                payment_typ = cursor.getString(1);
            }
            cursor.close();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

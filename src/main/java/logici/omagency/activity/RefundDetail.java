/*
 * Fills three labels and the refund id from the intent extras, then loads payment methods from the
 * server. Those methods are written into DBManager's payment table, and the spinner is filled with
 * their names from that table. A selected name is looked up in the same table to set payment_id.
 * completeRefund posts payment_id with the refund id and user id, and the activity finishes when
 * the status is "1", returning to the list.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * One open refund, as RefundAdapter hands it in: pays it back with a refund payment method and
 * returns to the list.
 */
public class RefundDetail extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    TextView token_no, vehicle_no, amount;
    Spinner paymentSpinner;
    Button completeRefund;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String USER_ID = "user_id";
    /**
     * payment_id stays null until the spinner reports a selection, which first happens after
     * loadpaymentSpinner sets an adapter.
     */
    String uid, refund_id, payment_id;
    private DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        uid = sharedpreferences.getString(USER_ID, "");

        // Reads the string extras refundid, tokenid, vehiclenum and amount; refundid is only kept
        // for the POST, and the others are shown.
        Bundle extras = getIntent().getExtras();
        refund_id = extras.getString("refundid");
        token_no = findViewById(R.id.token_no);
        vehicle_no = findViewById(R.id.vehicle_no);
        amount = findViewById(R.id.amount);
        token_no.setText(extras.getString("tokenid"));
        vehicle_no.setText(extras.getString("vehiclenum"));
        amount.setText(extras.getString("amount"));

        paymentSpinner = findViewById(R.id.payment_type_spinner);
        paymentSpinner.setOnItemSelectedListener(this);
        completeRefund = findViewById(R.id.complete_refund);
        completeRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeRefund();
            }
        });

        dbManager = new DBManager(this);
        // Opened before GetPaymentMethods, whose reply writes into the payment table and reads it
        // back.
        dbManager.open();
        GetPaymentMethods();
    }

    private void completeRefund() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_COMPLETE_REFUND,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                            // The message is shown in every case, but only status "1" closes the
                            // screen, so a refused refund can be tried again with another method.
                            if (result.getString("status").equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("refund_id", refund_id);
                params.put("user_id", uid);
                params.put("payment_method", payment_id);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Completing refund..Please wait..");
        progressDialog.show();
    }

    private void loadpaymentSpinner() {
        Cursor cursor = dbManager.getpaymentTable();
        List<String> list = new ArrayList<String>();
        // Column 1 holds the method name; the spinner keeps only names, so onItemSelected has to
        // look the id up by name.
        while (cursor.moveToNext()) {
            list.add(cursor.getString(1));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(dataAdapter);
        cursor.close();
    }

    private void GetPaymentMethods() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLs.URL_REFUND_Payments,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The table is emptied before refilling, so methods no longer sent by
                            // the server drop out and rows are not duplicated on each visit.
                            dbManager.deletepaymentTable();
                            JSONArray payment_methods = new JSONObject(response).getJSONArray("payment_methods");
                            for (int i = 0; i < payment_methods.length(); i++) {
                                JSONObject j1 = payment_methods.getJSONObject(i);
                                dbManager.insert_payment_type(j1.getString("id"), j1.getString("method"));
                            }
                            loadpaymentSpinner();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        // After the try, so both success and failure unblock the screen.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Setting up.. Please wait");
        progressDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Looks the chosen name up in the payment table; if several rows match, the loop keeps the
        // id from the last one, and no match leaves payment_id unchanged.
        Cursor cursor = dbManager.getpaymentDetails(adapterView.getItemAtPosition(i).toString());
        while (cursor.moveToNext()) {
            payment_id = cursor.getString(0);
        }
        cursor.close();
    }

    /**
     * Nothing to do; payment_id keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

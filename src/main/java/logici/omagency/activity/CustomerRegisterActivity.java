/*
 * Posts the three typed fields with the stored user id as form parameters and shows the server's
 * "message" as a toast. onCreate reads the user id and access id from prefs "loginpref", so they
 * are in place before the button can send anything. The menu starts from the support menu and adds
 * the counter menu for access "6" or the pump menu for access "7". Navigation items replace this
 * screen with another one, and the support menu's logout resets the login flag and restarts the
 * task at LoginActivity.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets support staff register a customer by name, mobile and vehicle number; the server's message
 * tells whether it was registered.
 */
public class CustomerRegisterActivity extends AppCompatActivity {

    EditText nameET, mobileET, vehicleET;
    Button registerBtn;
    ProgressDialog progressDialog;
    String uid;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String USER_ID = "user_id";
    public static final String IS_LOGGED_IN = "is_logged_in";
    String app_acess;
    String APP_ACCESS_ID = "access_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_register);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Empty string if no user id was saved; it is still sent as user_id.
        uid = sharedpreferences.getString(USER_ID, "");
        app_acess = sharedpreferences.getString(APP_ACCESS_ID, "");

        nameET = findViewById(R.id.name);
        mobileET = findViewById(R.id.mobile);
        vehicleET = findViewById(R.id.vehicle_no);
        registerBtn = findViewById(R.id.register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are not checked here, so empty fields are posted as empty strings.
                registerCustomer();
            }
        });
    }

    private void registerCustomer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CUSTOMER_REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The message is shown whatever the outcome, and the fields are not
                        // cleared, so the same entry can be corrected and sent again.
                        try {
                            JSONObject js1 = new JSONObject(response);
                            Toast.makeText(getApplicationContext(), js1.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the dialog closes even when the reply is not JSON or
                        // lacks "message".
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog, with no message.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body, so the field texts are read at
                // send time under the keys name, mobile, vehicle_no and user_id.
                Map<String, String> params = new HashMap<>();
                params.put("name", nameET.getText().toString());
                params.put("mobile", mobileET.getText().toString());
                params.put("vehicle_no", vehicleET.getText().toString());
                params.put("user_id", uid);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Registering..Please wait..");
        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support_menu, menu);
        // Hides the item that would reopen this screen.
        menu.findItem(R.id.customerRegister).setVisible(false);
        // The two checks are independent but cannot both match; each extra menu hides its own
        // logout item, so the support menu's logouts is the only one shown.
        if (app_acess.equals("6")) {
            getMenuInflater().inflate(R.menu.counter_menu, menu);
            menu.findItem(R.id.logout).setVisible(false);
        }
        if (app_acess.equals("7")) {
            getMenuInflater().inflate(R.menu.pump_menu, menu);
            menu.findItem(R.id.logoutp).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.customerRegister:
                // Already on this screen, so the selection is consumed with no action.
                return true;
            case R.id.addMoney:
                startActivity(new Intent(this, AddMoneyActivity.class));
                finish();
                return true;
            case R.id.clearCredits:
                startActivity(new Intent(this, CreditClear.class));
                finish();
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
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent i = new Intent(this, LoginActivity.class);
                // Clearing the whole task means Back cannot reach this screen after logout.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                return true;
            default:
                // Ids not matched above go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Shows the pending tokens that the server chosen by the shared current_mode returns, and lets
 * pump staff move to other screens through the menu. Each onResume calls GetTokens, including the
 * first one after onCreate. GetTokens sends a Volley GET, refills tokenList in place and tells the
 * adapter it changed, so the rows redraw. The mode toggle sets current_mode and reloads at once,
 * and TokenAdapter passes the same mode on to TokenDetail. The menu is built from the access id
 * kept under "access_id", and logging out writes "false" under is_logged_in, the key
 * SplashActivity checks.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.adapter.TokenAdapter;
import logici.omagency.model.Token_Model;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pump staff's home screen: the pending tokens of the server of the current mode; a row opens
 * TokenDetail.
 */
public class TokenListActivity extends AppCompatActivity {
    /** "1" online (URLs.ROOT_URL), "0" offline (URLs.ROOT_OFFLINE_URL); TokenAdapter hands it on. */
    public static String current_mode = "1";

    RecyclerView recyclerView;
    ToggleButton mode;
    ProgressDialog progressDialog;
    TokenAdapter adapter;
    /**
     * This is the same list object given to TokenAdapter in onCreate, so GetTokens must clear and
     * refill it rather than replace it, or the adapter would keep showing the old rows.
     */
    List<Token_Model> tokenList = new ArrayList<>();
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    /**
     * The access id saved at login, or "" when missing; it only decides which extra menus
     * onCreateOptionsMenu adds.
     */
    String app_acess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_list);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        app_acess = sharedpreferences.getString("access_id", "");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this activity, the application context, the list and the window, so it
        // can start TokenDetail when a row is tapped.
        adapter = new TokenAdapter(this, getApplicationContext(), tokenList, getWindow());
        recyclerView.setAdapter(adapter);

        mode = findViewById(R.id.mode);
        // current_mode is static, so a list screen opened again shows the toggle as checked when
        // the app is already in offline mode ("0").
        mode.setChecked(current_mode.equals("0"));
        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the ToggleButton has already flipped, so showing its
                // "on" text means the user just asked for offline mode.
                if (mode.getText().equals(mode.getTextOn())) {
                    //offline mode...
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Offline mode is only allowed while Wi-Fi is connected; PumpTest checks that
                    // a disconnected Wi-Fi leaves current_mode at "1".
                    if (mWifi.isConnected()) {
                        current_mode = "0";
                        GetTokens();
                    } else {
                        // Turns the toggle back to online because the click had already checked
                        // it; current_mode is left unchanged.
                        mode.setChecked(false);
                        Toast.makeText(getApplicationContext(), "Please turn wifi on to change to offline mode", Toast.LENGTH_LONG).show();
                    }
                } else {
                    current_mode = "1";
                    GetTokens();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after TokenDetail: a closed token leaves the list.
        GetTokens();
    }

    private void GetTokens() {
        // Picks the base URL for each request, so a mode change applies to the next load without
        // rebuilding anything.
        String root = current_mode.equals("1") ? URLs.ROOT_URL : URLs.ROOT_OFFLINE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, root + URLs.URL_PENDING_TOKENS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without a "tokens" array throws JSONException and shows the
                            // toast, leaving the rows as they were.
                            JSONArray tokens = new JSONObject(response).getJSONArray("tokens");
                            // Cleared only after the array was read, so an unreadable reply does
                            // not empty the screen.
                            tokenList.clear();
                            for (int i = 0; i < tokens.length(); i++) {
                                JSONObject j = tokens.getJSONObject(i);
                                // Each row keeps only token_id, vehicle_no and amount as strings,
                                // with no number parsing, so "1000.00" stays "1000.00".
                                tokenList.add(new Token_Model(j.getString("token_id"), j.getString("vehicle_no"), j.getString("amount")));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed after both a parsed reply and a JSON error, so the dialog made
                        // non-cancelable in onCreate does not stay up.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error only hides the dialog; the list keeps its
                        // earlier rows and no message is shown.
                        progressDialog.dismiss();
                    }
                });
        // The request is queued before the dialog is shown, but Volley delivers replies on the
        // main thread, so show() always runs before either listener can dismiss it.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Loading tokens..Please wait..");
        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // pump_menu is always inflated; counter (5) and support (7) users also get their own menu,
        // and the duplicate logout item from that menu is hidden so only one logout remains.
        getMenuInflater().inflate(R.menu.pump_menu, menu);
        if (app_acess.equals("5")) {
            getMenuInflater().inflate(R.menu.counter_menu, menu);
            menu.findItem(R.id.logout).setVisible(false);
        } else if (app_acess.equals("7")) {
            getMenuInflater().inflate(R.menu.support_menu, menu);
            menu.findItem(R.id.logouts).setVisible(false);
        }
        // The entry for this same screen is hidden for every access id.
        menu.findItem(R.id.tokenList).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logoutp:
                // Writing "false" makes SplashActivity send the next launch to the login screen.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent i = new Intent(this, LoginActivity.class);
                // Clearing the task removes this screen and anything under it, so Back cannot
                // return to the list after logging out.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                return true;
            case R.id.tokenList:
                return true;
            case R.id.tokengen:
                startActivity(new Intent(this, TokenActivity.class));
                // Each navigation item finishes this screen after starting the next one, so only
                // one home screen sits in the back stack.
                finish();
                return true;
            case R.id.allTokens:
                startActivity(new Intent(this, AllTokensActivity.class));
                finish();
                return true;
            case R.id.refundList:
                startActivity(new Intent(this, RefundListActivity.class));
                finish();
                return true;
            case R.id.customerRegister:
                startActivity(new Intent(this, CustomerRegisterActivity.class));
                finish();
                return true;
            case R.id.addMoney:
                startActivity(new Intent(this, AddMoneyActivity.class));
                finish();
                return true;
            case R.id.clearCredits:
                startActivity(new Intent(this, CreditClear.class));
                finish();
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Fills a list from one GET request made in onCreate. The access id is read from prefs "loginpref"
 * before the menu is built. The adapter is built over the allTokensModels instance, and the reply
 * refills that same instance and then notifies the adapter. The options menu starts from the
 * counter menu and adds the pump or support menu for access ids "5" and "6". Choosing another
 * screen starts it and closes this one, while logout resets the login flag and restarts the task
 * at LoginActivity.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.adapter.AllTokenAdapter;
import logici.omagency.model.AllTokens_Model;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counter screen listing every token with its vehicle, amount and status.
 */
public class AllTokensActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    AllTokenAdapter allTokenAdapter;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned; otherwise notifyDataSetChanged would show stale rows.
     */
    List<AllTokens_Model> allTokensModels = new ArrayList<>();
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    String APP_ACCESS_ID = "access_id";
    String app_acess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tokens);
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the screen stays blocked until a callback dismisses it; both the
        // success and error paths do.
        progressDialog.setCancelable(false);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Defaults to an empty string when no access id was saved, so the equals checks in
        // onCreateOptionsMenu never meet null.
        app_acess = sharedpreferences.getString(APP_ACCESS_ID, "");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        allTokenAdapter = new AllTokenAdapter(this, getApplicationContext(), allTokensModels, getWindow());
        recyclerView.setAdapter(allTokenAdapter);
        getAllTokens();
    }

    private void getAllTokens() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLs.URL_ALL_TOKENS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed reply still unblocks the
                        // screen.
                        progressDialog.dismiss();
                        try {
                            JSONArray tokens = new JSONObject(response).getJSONArray("tokens");
                            // Cleared only after the "tokens" array is found; if the reply has no
                            // such array, the previous rows stay.
                            allTokensModels.clear();
                            for (int i = 0; i < tokens.length(); i++) {
                                JSONObject t = tokens.getJSONObject(i);
                                allTokensModels.add(new AllTokens_Model(t.getString("token_id"), t.getString("vehicle_no"),
                                        t.getString("amount"), t.getString("status")));
                            }
                            allTokenAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage() + " Error Occurred. Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the dialog; the list keeps whatever it
                        // held and no message is shown.
                        progressDialog.dismiss();
                    }
                });
        // Queued before the dialog is shown; Volley delivers the reply on the main thread after
        // this method returns, so show always comes before dismiss.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Loading tokens.. Please wait");
        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.counter_menu, menu);
        // Access "5" adds the pump menu and "6" the support menu, and each of those menus' own
        // logout item is hidden so only the counter menu's logout remains.
        if (app_acess.equals("5")) {
            getMenuInflater().inflate(R.menu.pump_menu, menu);
            menu.findItem(R.id.logoutp).setVisible(false);
        } else if (app_acess.equals("6")) {
            getMenuInflater().inflate(R.menu.support_menu, menu);
            menu.findItem(R.id.logouts).setVisible(false);
        }
        // Hides the item that would reopen this same screen.
        menu.findItem(R.id.allTokens).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logout:
                // Only the logged-in flag becomes "false"; user id and access id stay in prefs.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(IS_LOGGED_IN, "false");
                editor.apply();
                Intent j = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return
                // here after logout even without finish().
                j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(j);
                return true;
            case R.id.tokengen:
                startActivity(new Intent(this, TokenActivity.class));
                // Each navigation finishes this screen so menu screens do not pile up on the back
                // stack.
                finish();
                return true;
            case R.id.refundList:
                startActivity(new Intent(this, RefundListActivity.class));
                finish();
                return true;
            case R.id.tokenList:
                startActivity(new Intent(this, TokenListActivity.class));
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
            case R.id.customerRegister:
                startActivity(new Intent(this, CustomerRegisterActivity.class));
                finish();
                return true;
        }
        // Ids not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * The click handler sends the request only when both fields are non-empty, and the reply's status
 * decides what happens next. With status "1" the login is saved first, the push-token upload is
 * queued, and only then does SplashActivity.homeScreen choose the next screen from the access id.
 * This activity then finishes, so Back does not lead to the login form. Any other status shows the
 * server's message. A network error or a malformed reply shows a toast and leaves the form as
 * typed.
 */
package logici.omagency.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import logici.omagency.FirebaseInstanceIDService;
import logici.omagency.R;
import logici.omagency.URLs;
import logici.omagency.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a staff member in, keeps the login in prefs "loginpref", sends the saved Firebase token and
 * opens the home screen of the access id.
 */
public class LoginActivity extends AppCompatActivity {
    EditText username, password;
    Button login;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "loginpref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the button cannot be pressed again while a login request is pending.
        progressDialog.setCancelable(false);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; input made only of spaces is still sent.
                if (username.getText().toString().length() == 0 || password.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter user name and password", Toast.LENGTH_LONG).show();
                } else {
                    userLogin();
                }
            }
        });
    }

    private void userLogin() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Compared as text; getString also returns a numeric 1 in the JSON as
                            // "1".
                            if (result.getString("status").equals("1")) {
                                String access = result.getString("access_id");
                                // apply() writes to disk later, but the in-memory prefs already
                                // hold these four keys, so the next screen can read them at once.
                                sharedpreferences.edit()
                                        .putString("user_id", result.getString("user_id"))
                                        .putString("name", result.getString("name"))
                                        .putString("access_id", access)
                                        .putString("is_logged_in", "true")
                                        .apply();
                                // Queued before the home screen starts; its reply does not affect
                                // navigation.
                                sendFirebaseToken(result.getString("user_id"));
                                startActivity(new Intent(LoginActivity.this, SplashActivity.homeScreen(access)));
                                finish();
                            } else {
                                // A refused login shows the server's "message"; a reply without
                                // that field falls into the catch below.
                                Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(getApplicationContext(), "Login failed. Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form fields username and password, read from the inputs when Volley
                // builds the body.
                Map<String, String> params = new HashMap<>();
                params.put("username", username.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        progressDialog.setMessage("Logging in..Please wait..");
        progressDialog.show();
    }

    /**
     * Sends the token that FirebaseInstanceIDService saved, so the server can push to this device.
     */
    private void sendFirebaseToken(final String user_id) {
        // Reads key "fbtoken" from FirebaseInstanceIDService.PREFS; null means no token has been
        // saved yet, and then nothing is sent.
        final String token = getSharedPreferences(FirebaseInstanceIDService.PREFS, Context.MODE_PRIVATE).getString("fbtoken", null);
        if (token == null) {
            return;
        }
        // The success listener is empty and there is no error listener, so the upload's outcome is
        // not reported anywhere.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPDATE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}

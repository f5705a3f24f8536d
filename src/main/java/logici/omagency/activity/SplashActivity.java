package logici.omagency.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Start screen: opens the home screen of the logged-in staff member's access id, or the login
 * screen when nobody is logged in.
 */
public class SplashActivity extends AppCompatActivity {
    public static final String mypreference = "loginpref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String APP_ACCESS_ID = "access_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        if (sharedpreferences.getString(IS_LOGGED_IN, "").equals("true")) {
            startActivity(new Intent(this, homeScreen(sharedpreferences.getString(APP_ACCESS_ID, ""))));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /**
     * Counter staff (5, 6) start at token generation, support (7) at add money, the others at the
     * pump's pending tokens.
     */
    static Class<?> homeScreen(String access) {
        if (access.equals("5") || access.equals("6")) {
            return TokenActivity.class;
        } else if (access.equals("7")) {
            return AddMoneyActivity.class;
        }
        return TokenListActivity.class;
    }
}

/*
 * Saves each refreshed Firebase instance ID token to private shared preferences under the key
 * "fbtoken", overwriting the earlier value so other code can read the current one.
 */
package logici.omagency;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String PREFS = "simplifiedcodingsharedpref";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fbtoken", refreshedToken);
        // commit writes synchronously, so the token is stored before this callback returns.
        editor.commit();
    }
}

package logici.omagency.activity;

import android.support.v7.app.AppCompatActivity;

public class TokenListActivity extends AppCompatActivity {
    public static String current_mode = "1";
}

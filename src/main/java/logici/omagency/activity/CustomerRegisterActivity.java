package logici.omagency.activity;

import android.support.v7.app.AppCompatActivity;

public class CustomerRegisterActivity extends AppCompatActivity {
}

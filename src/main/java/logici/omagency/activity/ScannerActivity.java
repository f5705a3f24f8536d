package logici.omagency.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR capture screen that TokenActivity hands to IntentIntegrator.
 */
public class ScannerActivity extends CaptureActivity {
}

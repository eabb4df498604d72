/*
 * Starts one decode as soon as the layout is set and ties the camera preview to the activity's
 * lifecycle. The first result ends the activity with its text.
 */
package in.lanmenia.wgt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import in.lanmenia.wgt.R;

/**
 * Scans one QR or bar code with the camera and returns RESULT_OK with its text in
 * "scanned_text", which MainActivity sends to /mobile/markAttendance.
 */
public class BarcodeScanActivity extends Activity {

    private DecoratedBarcodeView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        scanner = findViewById(R.id.scanner);
        // decodeSingle calls back once, so finish follows the first code read.
        scanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra("scanned_text", result.getText());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner's camera runs only between onResume and onPause.
        scanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.pause();
    }
}

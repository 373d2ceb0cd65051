// Stand-in for the QR-scan Activity base (made-up name barcode.scanner.core.ui.ScanActivity; the scanner library is unidentified and not served): a camera device stand-in with only the members this app calls.
package barcode.scanner.core.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base of a QR-scan screen. There is no camera here: the "scanned" text comes from the intent extra
 * "scan_result" (given by the starter or a test; handed over once, after the screen resumes) or from
 * deliverScanResult(text). While scanning, a result goes to the subclass's onScanResult and scanning stops
 * until restartScan().
 */
public abstract class ScanActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "scan_result";

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean resumed;
    private boolean scanning;
    private boolean extraDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) extraDelivered = savedInstanceState.getBoolean("scan_extra_delivered");
        FrameLayout preview = new FrameLayout(this);
        preview.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(this);
        hint.setTextColor(Color.WHITE);
        hint.setText("将二维码放入框内，即可自动扫描");
        preview.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        scanning = true;
        final String text = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
        if (text != null && !extraDelivered) {
            extraDelivered = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliverScanResult(text);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("scan_extra_delivered", extraDelivered);
    }

    /** The decoded text of a scan. */
    protected abstract void onScanResult(String result);

    /** Scans again after a result. */
    public void restartScan() {
        scanning = true;
    }

    /**
     * Stand-in hook: the camera decoded text. It reaches onScanResult when the screen is scanning (returns
     * true), and scanning stops until restartScan().
     */
    public boolean deliverScanResult(String text) {
        if (!resumed || !scanning || isFinishing()) return false;
        scanning = false;
        onScanResult(text);
        return true;
    }
}

/*
 * Turns a text view into a resend countdown. start() disables clicking and posts a ticker that
 * lowers a shared seconds counter once per second and shows it. When the counter reaches zero, the
 * ticker restores the clickable verification_code label. cancel() and reset() both drop pending
 * ticks, but only reset() also restores the counter, clickability and label.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.garrator.yoli.R;

public class CountDownView extends AppCompatTextView {
    /**
     * Starts at 61 because the first tick runs at once and decrements before displaying. The user
     * sees 60 down to 1, and the "0" is replaced by the label in the same tick.
     */
    private static final long COUNTDOWN_SECONDS = 61;
    private static final long MIN_COUNT = 0;
    private long secondsLeft = COUNTDOWN_SECONDS;
    /**
     * Built without a looper argument, so ticks run on the thread that constructs the view.
     */
    Handler handler = new Handler();
    Runnable ticker = new Runnable() {
        public void run() {
            secondsLeft--;
            textView.setText(secondsLeft + "");
            if (secondsLeft > MIN_COUNT) {
                handler.postDelayed(this, 1000);
            } else {
                textView.setClickable(true);
                textView.setText(getResources().getText(R.string.verification_code));
            }
        }
    };
    private Context context;
    private AppCompatTextView textView;

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void cancel() {
        handler.removeCallbacks(ticker);
    }

    public void start() {
        // Removing pending ticks first keeps a repeated start() from running two tickers at once.
        handler.removeCallbacks(ticker);
        setClickable(false);
        secondsLeft = COUNTDOWN_SECONDS;
        handler.post(ticker);
    }

    public void reset() {
        handler.removeCallbacks(ticker);
        setClickable(true);
        secondsLeft = COUNTDOWN_SECONDS;
        textView.setText(getResources().getText(R.string.verification_code));
    }

    private void init(Context context) {
        this.context = context;
        this.textView = this;
    }
}

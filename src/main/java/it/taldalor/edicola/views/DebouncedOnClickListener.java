package it.taldalor.edicola.views;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes within the given milliseconds of the last one it passed on.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumIntervalMillis;
    private long lastClickTime = -1;

    public DebouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime < 0 || now - lastClickTime >= minimumIntervalMillis) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }
}

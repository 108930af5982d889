/*
 * Watches connectivity on its own background thread, which starts as soon as the object is built.
 * Every five seconds run asks the system whether a network is connected. When one is, it also
 * confirms internet access with a request, at most every five seconds, or at once while the last
 * known state is offline. changeNetworkStatus keeps the last known state in connectionAvailable
 * and posts online or offline to the listener on the UI thread, only when that state changes.
 * interrupt ends the loop.
 */
package it.taldalor.utility.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.taldalor.utility.DSLog;

public class CheckNetworkConnection extends Thread implements Runnable {
    private final String TAG = "CheckNetworkConnection";
    private static final int TIME_CHECK_CONNECTION = 5000;
    private static final int TIME_CHECK_INTERNET = 5000;

    private OnConnectionChanged onConnectionChangedListener;
    private Context context;
    private boolean connectionAvailable;

    private boolean interrupted;

    /**
     * connectionAvailable seeds the last known state, so the first notice comes only when a check
     * differs from it; context must be an Activity for notices to be posted.
     */
    public CheckNetworkConnection(final Context context, final boolean connectionAvailable) {
        super();

        this.connectionAvailable = connectionAvailable;
        this.context = context;
        interrupted = false;
        // The thread runs from here, so a listener set later does not hear changes found before
        // setOnConnectionChangedListener is called.
        start();
    }

    public void setOnConnectionChangedListener(final OnConnectionChanged onConnectionChangedListener) {
        this.onConnectionChangedListener = onConnectionChangedListener;
    }


    public void run() {
        long lastInternetCheck = System.currentTimeMillis();
        while (!interrupted) {

            boolean isNetworkConnected = isNetworkConnected(context);
            boolean isNetworkReallyAvailable;
            // With a network, the internet request runs only when more than 5000 ms have passed
            // since the last one or the last known state is offline; otherwise the cycle changes
            // nothing.
            if (isNetworkConnected) {
                // Recheck real internet access periodically, or right away when coming back online
                if (System.currentTimeMillis() - lastInternetCheck > TIME_CHECK_INTERNET
                        || (isNetworkConnected && !connectionAvailable)) {

                    isNetworkReallyAvailable = isNetworkAvailable();
                    changeNetworkStatus(isNetworkReallyAvailable);
                    lastInternetCheck = System.currentTimeMillis();
                }
            } else {
                // Without a network the state is set offline directly, with no request; repeated
                // offline cycles notify only once.
                changeNetworkStatus(isNetworkConnected);
            }

            try {
                Thread.sleep(TIME_CHECK_CONNECTION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set before interrupting, so the woken loop exits and changeNetworkStatus posts
     * no further notices.
     */
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    private void changeNetworkStatus(final boolean connectionAvailable) {

        if (this.connectionAvailable != connectionAvailable) {
            this.connectionAvailable = connectionAvailable;

            if (onConnectionChangedListener != null && !interrupted) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CheckNetworkConnection.this.connectionAvailable)
                            onConnectionChangedListener.online();
                        else
                            onConnectionChangedListener.offline();
                    }
                });
            }
        }
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean connected = (ni != null) && ni.isConnected();
        DSLog.d(TAG, "Network connected " + connected);

        return connected;
    }

    public static boolean isNetworkAvailable() {
        String path = "https://www.google.com";
        String result = NetworkUtility.post(path);
        // Counts as available only when NetworkUtility.post returns exactly an empty string; any
        // other result, null included, means unavailable. The request runs on the calling thread.
        return "".equals(result);
    }

    public interface OnConnectionChanged {
        void online();

        void offline();
    }
}

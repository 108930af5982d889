package it.taldalor.edicola.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import it.taldalor.utility.AppExecutors;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.arretrati.ArretratiResponse;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.response.KabotoResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds what the screens share: the offline flag, the service map and the back issues, both
 * loaded off the main thread at start, and the time the app went to the background.
 */
public class ApplicationDS extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Coming back after this long in the background reloads the newsstand.
     */
    public static final long RELOAD_AFTER_MILLIS = 30 * 60 * 1000;

    private volatile boolean applicationOffline = false;
    private final Map<String, String> serviceMap = new ConcurrentHashMap<>();
    private volatile List<NewsstandItem> arretrati;
    private long starting_background_time = 0;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                loadServiceMap();
                loadArretrati();
            }
        });
    }

    public void loadServiceMap() {
        KabotoResponse response = CallAPI.getConfServiceDevice(this);
        if (response != null && response.getResult() != null && response.getResult().getData() != null) {
            for (KabotoResponse.Data data : response.getResult().getData()) {
                if (data.getName() != null && data.getUrl() != null) {
                    serviceMap.put(data.getName(), data.getUrl());
                }
            }
        }
    }

    public void loadArretrati() {
        ArretratiResponse response = CallAPI.getArretrati(this);
        if (response != null && response.getResult() != null && response.getResult().getData() != null
                && !response.getResult().getData().isEmpty()) {
            arretrati = response.getResult().getData();
        }
    }

    public boolean isApplicationOffline() {
        return applicationOffline;
    }

    public void setApplicationOffline(boolean applicationOffline) {
        this.applicationOffline = applicationOffline;
    }

    public Map<String, String> getServiceMap() {
        return serviceMap;
    }

    /**
     * The back issues, or null until they have been loaded.
     */
    public List<NewsstandItem> getArretrati() {
        return arretrati;
    }

    public void startBackgroundTime() {
        starting_background_time = System.currentTimeMillis();
    }

    public void setStarting_background_time(long starting_background_time) {
        this.starting_background_time = starting_background_time;
    }

    /**
     * True once when the app comes back after more than RELOAD_AFTER_MILLIS in the background.
     */
    public boolean checkReload() {
        if (starting_background_time > 0
                && System.currentTimeMillis() - starting_background_time > RELOAD_AFTER_MILLIS) {
            starting_background_time = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A finishing activity is leaving the app, not going to the background.
        if (startedActivities == 0 && !activity.isFinishing()) {
            startBackgroundTime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

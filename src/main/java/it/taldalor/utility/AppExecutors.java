/*
 * Holds one lazily made instance with a three-thread pool for network work and an executor that
 * posts to the main looper.
 */
package it.taldalor.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for network calls and the main thread's executor.
 */
public class AppExecutors {

    private static AppExecutors instance;
    /**
     * At most three tasks run at once; more wait in the pool's queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting always defers the task, even when execute is called from the main thread.
            handler.post(command);
        }
    };

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}

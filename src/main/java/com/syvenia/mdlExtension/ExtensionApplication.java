/*
 * Keeps a process-wide reference to the application and counts launches. On each onCreate it reads
 * a counter from private SharedPreferences named after the package, adds one and writes it back. A
 * registered lifecycle tracker counts activities that are started and not yet stopped, and derives
 * a foreground state from that count.
 */
package com.syvenia.mdlExtension;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.util.Logger;

public class ExtensionApplication extends Application {
    private static ExtensionApplication instance = null;
    private int launchCount = 0;
    private AppForegroundState state;

    /**
     * Returns null until onCreate has assigned instance; getInstance behaves the same.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static ExtensionApplication getInstance() {
        return instance;
    }

    public int getLaunchCount() {
        return this.launchCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        instance = this;
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first launch yields 1; a stored 4 yields 5.
        this.launchCount = sharedPreferences.getInt("COUNT_EXECUTE", 0) + 1;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("COUNT_EXECUTE", this.launchCount);
        // apply() persists asynchronously, but launchCount already holds the new value for
        // getLaunchCount.
        edit.apply();
    }

    public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * One tracker is registered per application, so this counts started activities across the
         * whole app.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.debug();
            this.startedCount++;
            // Going from 0 to 1 started activity means the app came back from the background
            // (RETURNED_TO_FOREGROUND), and any higher count means FOREGROUND. A count below 1
            // leaves state untouched.
            if (this.startedCount != 1) {
                if (this.startedCount > 1) {
                    ExtensionApplication.this.state = AppForegroundState.FOREGROUND;
                    return;
                }
                return;
            }
            ExtensionApplication.this.state = AppForegroundState.RETURNED_TO_FOREGROUND;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            this.startedCount--;
            // Only the stop that brings the count to exactly zero marks BACKGROUND. Before any
            // activity starts, state is still null.
            if (this.startedCount == 0) {
                ExtensionApplication.this.state = AppForegroundState.BACKGROUND;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    }

    public enum AppForegroundState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }
}
